package com.beltevan.phone.android.base;

/**
 * Implementers report an int ID and a name through these two methods.
 */
public interface Entity {
  
  int getEntityId();
  
  String getEntityName();

}
