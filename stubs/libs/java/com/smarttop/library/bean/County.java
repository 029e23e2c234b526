// Stand-in for the JD-style address selector's County bean (not the real library): one county, by name.
package com.smarttop.library.bean;

public class County {
    public String name;

    public County(String name) {
        this.name = name;
    }
}
