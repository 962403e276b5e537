/*
 * Stores saved locations in a local ActiveAndroid table named location, one row per entry, and
 * reads them back. getAll returns every row. isFavorite counts a location as favorite exactly when
 * a row with a matching location_id exists, so inserting or deleting rows is what marks or unmarks
 * a location.
 */
package com.rentavio.tusalon.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "location")
public class EntityLocation extends Model {
    @Column(name = "location_id")
    public Integer locationId;
    @Column(name = "name")
    public String name;
    @Column(name = "address")
    public String address;
    @Column(name = "icon_url")
    public String iconUrl;

    public EntityLocation() {
        super();
    }

    public EntityLocation(Integer locationId, String name, String address, String iconUrl) {
        super();
        this.locationId = locationId;
        this.name = name;
        this.address = address;
        this.iconUrl = iconUrl;
    }

    public static List<EntityLocation> getAll() {
        return new Select()
                .from(EntityLocation.class)
                .execute();
    }

    /**
     * Returns true when executeSingle finds a row whose location_id equals id. Returns false when
     * executeSingle returns null because no row matches.
     */
    public static boolean isFavorite(String id) {
        EntityLocation entity = new Select()
                .from(EntityLocation.class)
                .where("location_id = ?", id)
                .executeSingle();
        return entity != null;
    }
}
