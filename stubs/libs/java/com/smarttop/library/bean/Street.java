// Stand-in for the JD-style address selector's Street bean (not the real library): one street, by name.
package com.smarttop.library.bean;

public class Street {
    public String name;

    public Street(String name) {
        this.name = name;
    }
}
