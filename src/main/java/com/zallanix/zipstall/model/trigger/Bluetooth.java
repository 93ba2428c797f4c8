/*
 * A serializable record of one Bluetooth device: name, MAC and a numeric id. The constructor never
 * sets the id, so it stays 0 for objects built here. equals and hashCode use only id and mac, so
 * two records that differ only by name are equal.
 */
package com.zallanix.zipstall.model.trigger;

import java.io.Serializable;

public class Bluetooth implements Serializable {


    private long id;
    private String name;
    private String mac;


    public Bluetooth(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }


    public long getId() {
        return id;
    }


    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Bluetooth bluetooth = (Bluetooth) o;

        if (id != bluetooth.id) return false;
        return mac != null ? mac.equals(bluetooth.mac) : bluetooth.mac == null;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of id together, the same way Long.hashCode does.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (mac != null ? mac.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Bluetooth{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }
}
