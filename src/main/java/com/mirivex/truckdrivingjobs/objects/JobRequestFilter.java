/*
 * Holds the state of a job search filter: candidate companies and locations, the selected company
 * and location, a distance radius, and on/off flags for each driver type and haul type. The
 * constructor and clear build the same starting state, which isEmpty compares against. Setters
 * return this so calls can be chained. The two flag maps are seeded with every enum constant set
 * to false and are changed only by the add, remove and parse methods, so the lookups can unbox
 * their results. The enums' display names feed the string views and the text matching in
 * parseStringForMatches.
 */
package com.mirivex.truckdrivingjobs.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JobRequestFilter {
    private ArrayList<Company> companies;
    private ArrayList<Location> locations;

    private Company selectedCompany;
    private Location selectedLocation;

    public Distance distance;

    /**
     * Each DriverType is a key; true marks it as selected.
     */
    private HashMap<DriverType, Boolean> driverType;

    private HashMap<HaulType, Boolean> haulType;

    public JobRequestFilter() {
        this.companies = new ArrayList<>();
        this.locations = new ArrayList<>();

        this.selectedCompany = new Company();
        this.selectedLocation = new Location();

        // NO_DISTANCE is also what setDistance(Integer) falls back to for unknown values.
        this.distance = Distance.NO_DISTANCE;

        // Both maps must exist before any get, add or remove call, or those calls throw
        // NullPointerException.
        this.initializeDriverType();
        this.initializeHaulType();
    }

    // Interface ///////////////////////////////////////////////////////////////////////
    //region Interface
    public boolean isEmpty() {
        // True only when lists, selections and distance match a freshly built filter and no driver
        // type is flagged true.
        return this.companies.equals(new ArrayList<Company>())
            && this.locations.equals(new ArrayList<Location>())
            && this.selectedCompany.equals(new Company())
            && this.selectedLocation.equals(new Location())
            && this.distance.equals(Distance.NO_DISTANCE)
            && !this.driverType.containsValue(true);
            // todo also check driver type and license type
    }

    public void clear() {
        // Rebuilds the constructor's starting state; the private initializers return this, which
        // lets them end the chain.
        this
            .setCompanies(new ArrayList<Company>())
            .setLocations(new ArrayList<Location>())
            .setSelectedCompany(new Company())
            .setSelectedLocation(new Location())

            .setDistance(Distance.NO_DISTANCE)

            .initializeDriverType()
            .initializeHaulType();
    }

    // Company /////////////////////////////////////////////////////////////////////////
    public JobRequestFilter setCompanies(ArrayList<Company> company) {
        // Stores the caller's list itself rather than a copy, so later changes to that list show
        // up in the filter.
        this.companies = company;

        return this;
    }

    // Location ////////////////////////////////////////////////////////////////////////
    public JobRequestFilter setLocations(ArrayList<Location> location) {
        this.locations = location;

        return this;
    }

    public JobRequestFilter setSelectedCompany(Company company) {
        this.selectedCompany = company;

        return this;
    }

    public JobRequestFilter setSelectedLocation(Location location) {
        this.selectedLocation = location;

        return this;
    }

    // Distance ////////////////////////////////////////////////////////////////////////
    public JobRequestFilter setDistance(Integer distance) {
        // Only the exact values 20, 35, 50, 65, 80 and 100 map to a radius; 40 or any other number
        // becomes NO_DISTANCE, and a null Integer throws NullPointerException when the switch
        // unboxes it.
        switch (distance) {
            case 20:
                this.distance = Distance.TWENTY_MILES;
                break;
            case 35:
                this.distance = Distance.THIRTY_FIVE_MILES;
                break;
            case 50:
                this.distance = Distance.FIFTY_MILES;
                break;
            case 65:
                this.distance = Distance.SIXTY_FIVE_MILES;
                break;
            case 80:
                this.distance = Distance.EIGHTY_MILES;
                break;
            case 100:
                this.distance = Distance.ONE_HUNDRED_MILES;
                break;
            default:
                this.distance = Distance.NO_DISTANCE;
        }

        return this;
    }

    public JobRequestFilter setDistance(Distance distance) {
        this.distance = distance;

        return this;
    }

    /**
     * Returns the stored list, so edits by the caller change this filter.
     */
    public ArrayList<Company> getCompanies() {
        return this.companies;
    }

    public ArrayList<Location> getLocations() {
        return this.locations;
    }

    public Company getSelectedCompany() {
        return this.selectedCompany;
    }

    public Location getSelectedLocation() {
        return this.selectedLocation;
    }

    //endregion

    // Interface ///////////////////////////////////////////////////////////////////////
    //region Driver Types

    public enum DriverType {
        COMPANY_DRIVER      ("Company Driver"),
        OWNER_OPERATOR      ("Owner Operator"),
        TEAM_DRIVER         ("Team Driver"),
        STUDENT             ("Student"),
        LEASE_PURCHASE      ("Lease Purchase"),
        CDL_GRADUATE        ("CDL Graduate"),
        DRIVER_TRAINER      ("Driver Trainer"),
        TEMPORARY           ("Temporary");

        /**
         * Display text returned by toString and searched for by parseStringForMatches.
         */
        private final String stringValue;

        DriverType(String in) {
            this.stringValue = in;
        }

        @Override
        public String toString(){return stringValue;}
    }

    public enum HaulType {
        FLATBED             ("Flatbed"),
        HAZMAT              ("Hazmat"),
        HEAVY_HAUL          ("Heavy Haul"),
        OVERSIZED           ("Oversized"),
        REEFER              ("Reefer"),
        TANKER              ("Tanker"),
        STEPDECK            ("Stepdeck"),
        VAN                 ("Van");

        private final String stringValue;

        HaulType(String in) {
            this.stringValue = in;
        }

        @Override
        public String toString(){return stringValue;}
    }

    /**
     * Seeds each constant with false, which keeps getSelectedDriverType from unboxing a missing
     * value.
     */
    private JobRequestFilter initializeDriverType() {
        this.driverType = new HashMap<>();

        for (DriverType type : DriverType.values()) {
            driverType.put(type, false);
        }

        return this;
    }

    private JobRequestFilter initializeHaulType() {
        this.haulType = new HashMap<>();

        for (HaulType type : HaulType.values()) {
            haulType.put(type, false);
        }

        return this;
    }

    /**
     * Sets each given type to true; types already selected stay selected, and repeats have no
     * further effect.
     */
    public JobRequestFilter addDriverType(DriverType ...newDriverTypes) {
        for (DriverType dt : newDriverTypes) {
            this.driverType.put(dt, true);
        }

        return this;
    }

    public JobRequestFilter addHaulType(HaulType ...newHaulTypes) {
        for (HaulType ht : newHaulTypes) {
            this.haulType.put(ht, true);
        }

        return this;
    }

    /**
     * Keeps the key with false instead of removing it, so the lookup methods still find it.
     */
    public void removeDriverType(DriverType type) {
        this.driverType.put(type, false);
    }

    public void removeHaulType(HaulType type) {
        this.haulType.put(type, false);
    }

    public Boolean getSelectedDriverType(DriverType driverType) {
        // Unboxing succeeds for any constant because each one is a key; a null argument finds no
        // value and throws NullPointerException.
        return this.driverType.get(driverType).booleanValue();
    }

    public Boolean getSelectedHaulType(HaulType haulType) {
        return this.haulType.get(haulType).booleanValue();
    }

    /**
     * Joins the display names of selected types with ", ", driver types before haul types; within
     * each group the order follows HashMap iteration, not declaration. With COMPANY_DRIVER and
     * REEFER set, the result contains "Company Driver" then "Reefer"; with nothing set it is
     * empty.
     */
    public String getSelectedDriverAndHaulTypesString() {
        String selectedDriverAndHaulTypes = "";

        for (Map.Entry<DriverType,Boolean> type: this.driverType.entrySet()) {
            if (type.getValue()) {
                if (selectedDriverAndHaulTypes != "") {
                    selectedDriverAndHaulTypes += ", " + type.getKey();
                } else {
                    selectedDriverAndHaulTypes += type.getKey();
                }
            }
        }

        for (Map.Entry<HaulType,Boolean> type: this.haulType.entrySet()) {
            if (type.getValue()) {
                if (selectedDriverAndHaulTypes != "") {
                    selectedDriverAndHaulTypes += ", " + type.getKey();
                } else {
                    selectedDriverAndHaulTypes += type.getKey();
                }
            }
        }

        return selectedDriverAndHaulTypes;
    }

    /**
     * Returns a new map keyed by display name, so changing it leaves the filter's own flags
     * untouched.
     */
    public HashMap<String, Boolean> getDriverTypes() {
        HashMap<String, Boolean> list = new HashMap<>();
        for (Map.Entry<DriverType,Boolean> type: this.driverType.entrySet()) {
            list.put(type.getKey().toString(), type.getValue());
        }
        return list;
    }

    /**
     * Static list of every display name in declaration order, regardless of any selection.
     */
    public static ArrayList<String> getDriverTypeStringArray() {
        ArrayList<String> list = new ArrayList<String>();

        for (DriverType type: DriverType.values()) {
            list.add(type.stringValue);
        }

        return list;
    }

    public HashMap<String, Boolean> getHaulTypes() {
        HashMap<String, Boolean> list = new HashMap<>();
        for (Map.Entry<HaulType,Boolean> type: this.haulType.entrySet()) {
            list.put(type.getKey().toString(), type.getValue());
        }
        return list;
    }

    public static ArrayList<String> getHaulTypeStringArray() {
        ArrayList<String> list = new ArrayList<String>();

        for (HaulType type: HaulType.values()) {
            list.add(type.stringValue);
        }

        return list;
    }

    /**
     * Selected constants only, in HashMap iteration order; an empty array when none is set.
     */
    public DriverType[] getSelectedDriverTypeArray() {
        ArrayList<DriverType> list = new ArrayList<DriverType>();
        for (DriverType type: this.driverType.keySet()) {
            if (this.driverType.get(type)) {
                list.add(type);
            }
        }
        return list.toArray(new DriverType[list.size()]);
    }

    public HaulType[] getSelectedHaulTypeArray() {
        ArrayList<HaulType> list = new ArrayList<HaulType>();
        for (HaulType type: this.haulType.keySet()) {
            if (this.haulType.get(type)) {
                list.add(type);
            }
        }
        return list.toArray(new HaulType[list.size()]);
    }

    /**
     * Selects each type whose display name appears in the text and deselects nothing already set.
     * Each found name is cut from the working copy before later names are checked: "Team Driver,
     * Van" selects TEAM_DRIVER and VAN. A null text throws NullPointerException.
     */
    public JobRequestFilter parseStringForMatches(String match) {
        for (DriverType type: DriverType.values()) {
            if (match.contains(type.stringValue)) {
                match = match.replace(type.stringValue, "");
                this.addDriverType(type);
            }
        }

        for (HaulType type: HaulType.values()) {
            if (match.contains(type.stringValue)) {
                match = match.replace(type.stringValue, "");
                this.addHaulType(type);
            }
        }

        return this;
    }
    //endregion

    public enum Distance {
        NO_DISTANCE     (0),
        TWENTY_MILES    (20),
        THIRTY_FIVE_MILES(35),
        FIFTY_MILES     (50),
        SIXTY_FIVE_MILES(65),
        EIGHTY_MILES    (80),
        ONE_HUNDRED_MILES (100);

        private final int value;

        Distance(int in) {
            this.value = in;
        }

        public int getValue(){return value;}

        /**
         * Returns this constant's position in values(): FIFTY_MILES gives 3. The values are
         * distinct, so the loop finds this constant and returns inside; the trailing return would
         * give values().length.
         */
        public int getIndex() {
            int i = 0;
            for (Distance d : Distance.values()) {
                if (d.value == this.value) {
                    return i;
                }
                i += 1;
            }
            return i;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof JobRequestFilter))
            return false;

        JobRequestFilter filter = (JobRequestFilter) o;

        // Compares all seven fields, allowing null on either side; the maps compare by content, so
        // two filters with the same flags match there.
        return (this.companies == null ? filter.companies == null : this.companies.equals(filter.companies))
            && (this.locations == null ? filter.locations == null : this.locations.equals(filter.locations))
            && (this.selectedCompany == null ? filter.selectedCompany == null : this.selectedCompany.equals(filter.selectedCompany))
            && (this.selectedLocation == null ? filter.selectedLocation == null : this.selectedLocation.equals(filter.selectedLocation))
            && (this.distance == null ? filter.distance == null : this.distance.equals(filter.distance))
            && (this.driverType == null ? filter.driverType == null : this.driverType.equals(filter.driverType))
            && (this.haulType == null ? filter.haulType == null : this.haulType.equals(filter.haulType));
    }

    @Override
    public int hashCode() {
        // Mixes the same seven fields as equals, so filters that are equal hash the same; the int
        // products wrap around on overflow.
        int seed = 23;
        int hash = 23;
        hash = seed * hash + (this.companies == null ? 0 : this.companies.hashCode());
        hash = seed * hash + (this.locations == null ? 0 : this.locations.hashCode());
        hash = seed * hash + (this.selectedCompany == null ? 0 : this.selectedCompany.hashCode());
        hash = seed * hash + (this.selectedLocation == null ? 0 : this.selectedLocation.hashCode());
        hash = seed * hash + (this.distance == null ? 0 : this.distance.hashCode());
        hash = seed * hash + (this.driverType == null ? 0 : this.driverType.hashCode());
        hash = seed * hash + (this.haulType == null ? 0 : this.haulType.hashCode());
        return hash;
    }
}
