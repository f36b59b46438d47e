/*
 * Holds a company's profile as public fields, all of serializable JDK types, with value-based
 * equals and hashCode over the same eight fields. toString gives the name, and the static
 * loadImage fetches a URL into an ImageView through Picasso.
 */
package com.mirivex.truckdrivingjobs.objects;

import android.os.Build;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.Serializable;

public class Company implements Serializable {
    public Integer id;
    public String name;
    public String phone;
    public String logoUrl;
    public String headquarters;
    public String description;
    public String website;
    public String slug;

    /**
     * True only when all eight fields are null, as on a freshly constructed instance.
     */
    public boolean isNull() {
        return (this.id == null
                && this.name == null
                && this.phone == null
                && this.logoUrl == null
                && this.headquarters == null
                && this.description == null
                && this.website == null
                && this.slug == null
        );
    }

    public String getLogoUrl() {
        return this.logoUrl;
    }

    @Override
    public String toString() {
        // A null name gives "" rather than "null".
        return (this.name != null) ? this.name : "";
    }

    /**
     * Picasso loads the image asynchronously into the view. On API levels below Lollipop the call
     * does nothing and the view keeps whatever it showed.
     */
    public static void loadImage(ImageView imageView, String imageUrl) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Picasso.get().load(imageUrl).into(imageView);
        }
    }

    /**
     * Compares field by field, where a null field matches only null on the other side. id is an
     * Integer, so equals compares its value and not its reference.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Company)) return false;

        Company company = (Company) obj;
        return (
                (this.id == null ? this.id == company.id : this.id.equals(company.id))
                        && (this.name == null ? this.name == company.name : this.name.equals(company.name))
                        && (this.phone == null ? this.phone == company.phone : this.phone.equals(company.phone))
                        && (this.logoUrl == null ? this.logoUrl == company.logoUrl : this.logoUrl.equals(company.logoUrl))
                        && (this.headquarters == null ? this.headquarters == company.headquarters : this.headquarters.equals(company.headquarters))
                        && (this.description == null ? this.description == company.description : this.description.equals(company.description))
                        && (this.website == null ? this.website == company.website : this.website.equals(company.website))
                        && (this.slug == null ? this.slug == company.slug : this.slug.equals(company.slug))
        );
    }

    /**
     * Uses 23 as both seed and multiplier over the same fields as equals, with null adding 0, so
     * equal companies hash alike.
     */
    @Override
    public int hashCode() {
        int hashCode = 23;
        hashCode = 23 * hashCode + ((this.id == null) ? 0 : this.id.hashCode());
        hashCode = 23 * hashCode + ((this.name == null) ? 0 : this.name.hashCode());
        hashCode = 23 * hashCode + ((this.phone == null) ? 0 : this.phone.hashCode());
        hashCode = 23 * hashCode + ((this.logoUrl == null) ? 0 : this.logoUrl.hashCode());
        hashCode = 23 * hashCode + ((this.headquarters == null) ? 0 : this.headquarters.hashCode());
        hashCode = 23 * hashCode + ((this.description == null) ? 0 : this.description.hashCode());
        hashCode = 23 * hashCode + ((this.website == null) ? 0 : this.website.hashCode());
        hashCode = 23 * hashCode + ((this.slug == null) ? 0 : this.slug.hashCode());
        return hashCode;
    }
}
