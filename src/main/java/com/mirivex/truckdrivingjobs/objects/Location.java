package com.mirivex.truckdrivingjobs.objects;

import java.io.Serializable;

/**
 * A city and state offered by the job filter. A new Location is "no selection".
 */
public class Location implements Serializable {
    private String city;
    private String state;

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * "City, ST", the form SearchFragment builds and the jobs request sends as its location. An
     * empty Location gives "".
     */
    @Override
    public String toString() {
        String city = this.city == null ? "" : this.city;
        String state = this.state == null ? "" : this.state;
        if (city.length() > 0 && state.length() > 0) return city + ", " + state;
        return city + state;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Location)) return false;

        Location location = (Location) obj;
        return (this.city == null ? location.city == null : this.city.equals(location.city))
                && (this.state == null ? location.state == null : this.state.equals(location.state));
    }

    @Override
    public int hashCode() {
        int hashCode = 23;
        hashCode = 23 * hashCode + ((this.city == null) ? 0 : this.city.hashCode());
        hashCode = 23 * hashCode + ((this.state == null) ? 0 : this.state.hashCode());
        return hashCode;
    }
}
