// Stand-in for the JD-style address selector's Province bean (not the real library): one province, by name.
package com.smarttop.library.bean;

public class Province {
    public String name;

    public Province(String name) {
        this.name = name;
    }
}
