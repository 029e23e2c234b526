/*
 * Contract for an item that supplies a file name and the URL to fetch it from.
 */
package com.beltevan.phone.android.business.course.dialog;

public interface DownloadableFile {
  
  String fileName();
  
  String fileUrl();
}
