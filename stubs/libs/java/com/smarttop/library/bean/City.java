// Stand-in for the JD-style address selector's City bean (not the real library): one city, by name.
package com.smarttop.library.bean;

public class City {
    public String name;

    public City(String name) {
        this.name = name;
    }
}
