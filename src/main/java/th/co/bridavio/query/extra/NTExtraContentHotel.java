/*
 * Holds the hotel details of one place and is built only through fromJson from one hotel object of
 * the extra-content reply. fromJson reads each plain field by its key and gathers the numbered
 * phone, mobile, URL and picture keys into arrays. It also splits the '|'-separated facility lists
 * and turns the Wifi and Parking Y/N values into 0/1/2 codes, then hands everything to the private
 * constructor. NTExtraContentResult calls it on the first element of the Hotel array. Only getters
 * are exposed, so fields are fixed once built, though array getters hand back the very arrays held
 * here.
 */
package th.co.bridavio.query.extra;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import th.co.bridavio.util.JsonHelper;

public class NTExtraContentHotel {

    /**
     * Read from the NostraID key of the hotel object.
     */
    private String nostraId;
    private String name;
    private String houseNumber;
    /**
     * Read from the Place_Name_L key; localCommunityName comes from Village_L and localSoiName
     * from Soi_L.
     */
    private String localBuildingName;
    private String localCommunityName;
    private String branch;
    private String neighborhoodName;
    private String moo;
    private String floor;
    private String placeZone;
    private String localSoiName;
    /**
     * Filled from the Street key, while the three codes below come from Tambol, Amphor and
     * Province respectively.
     */
    private String adminLevel4Name;
    private String adminLevel3Code;
    private String adminLevel2Code;
    private String adminLevel1Code;
    private String postcode;
    /**
     * Tel1 to Tel3 with their extensions, in that order, keeping only numbers that were present;
     * zero-length rather than null when none are.
     */
    private NTPhoneNumberInfo[] telephones;
    /**
     * Mobile1 and Mobile2 entries, each stored with a null extension.
     */
    private NTPhoneNumberInfo[] mobiles;
    private String fax;
    private String website;
    private String email;
    private String agodaUrl;
    private String facebookUrl;
    /**
     * URL1 and URL2 in order, leaving out null or empty ones.
     */
    private String[] urls;
    private String[] pictureUrls;
    /**
     * Kept as the received text; nothing in this class parses it, nor the price, rating or time
     * strings below.
     */
    private String starRating;
    private String chainHotel;
    private String hotelType;
    private String checkInTime;
    private String checkOutTime;
    /**
     * Raw MIN_PRICE text; it is never compared with maximumPrice here, so the two need not be
     * ordered.
     */
    private String minimumPrice;
    private String maximumPrice;
    private String review;
    private String targetGroup;
    private String averageRating;
    /**
     * 0 when Num_Room is missing or not numeric, so 0 cannot tell "none" from "unknown";
     * numberOfFloor follows the same rule with Num_Floor.
     */
    private int numberOfRoom;
    private int numberOfFloor;

    // Facilities
    private String[] basicFacilities;
    /**
     * Each facilities array comes from splitting one '|'-separated value, so element order follows
     * the source text.
     */
    private String[] businessFacilities;
    private String[] elderlyAndDisabledFacilities;
    private String[] sportsAndRecreations;

    // Optional facility flags set from the API's Y/N values.
    // 1 available; 2 not available; 0 unknown (default).
    private int wifiService = 0;
    private int parkingLot = 0;

    /**
     * Private, so fromJson is the only way to build a hotel; the argument order there must match
     * this list exactly, since many neighbouring parameters are Strings and a swap would still
     * compile.
     */
    private NTExtraContentHotel(String nostraId, String name, String houseNumber, String localBuildingName, String localCommunityName,
                                String branch, String neighborhoodName, String moo, String floor, String placeZone, String localSoiName,
                                String adminLevel4Name, String adminLevel3Code, String adminLevel2Code, String adminLevel1Code, String postcode,
                                NTPhoneNumberInfo[] telephones, NTPhoneNumberInfo[] mobiles, String fax, String website, String email,
                                String agodaUrl, String facebookUrl, String[] urls, String[] pictureUrls, String starRating, String chainHotel,
                                String hotelType, String checkInTime, String checkOutTime, String minimumPrice, String maximumPrice,
                                String review, String targetGroup, String averageRating, int numberOfRoom, int numberOfFloor,
                                int wifiService, int parkingLot, String[] basicFacilities, String[] businessFacilities,
                                String[] elderlyAndDisabledFacilities, String[] sportsAndRecreations)
    {
        this.nostraId = nostraId;
        this.name = name;
        this.houseNumber = houseNumber;
        this.localBuildingName = localBuildingName;
        this.localCommunityName = localCommunityName;
        this.branch = branch;
        this.neighborhoodName = neighborhoodName;
        this.moo = moo;
        this.floor = floor;
        this.placeZone = placeZone;
        this.localSoiName = localSoiName;
        this.adminLevel4Name = adminLevel4Name;
        this.adminLevel3Code = adminLevel3Code;
        this.adminLevel2Code = adminLevel2Code;
        this.adminLevel1Code = adminLevel1Code;
        this.postcode = postcode;
        this.telephones = telephones;
        this.mobiles = mobiles;
        this.fax = fax;
        this.website = website;
        this.email = email;
        this.agodaUrl = agodaUrl;
        this.facebookUrl = facebookUrl;
        this.urls = urls;
        this.pictureUrls = pictureUrls;
        this.starRating = starRating;
        this.chainHotel = chainHotel;
        this.hotelType = hotelType;
        this.checkInTime = checkInTime;
        this.checkOutTime = checkOutTime;
        this.minimumPrice = minimumPrice;
        this.maximumPrice = maximumPrice;
        this.review = review;
        this.targetGroup = targetGroup;
        this.averageRating = averageRating;
        this.numberOfRoom = numberOfRoom;
        this.numberOfFloor = numberOfFloor;
        this.wifiService = wifiService;
        this.parkingLot = parkingLot;
        this.basicFacilities = basicFacilities;
        this.businessFacilities = businessFacilities;
        this.elderlyAndDisabledFacilities = elderlyAndDisabledFacilities;
        this.sportsAndRecreations = sportsAndRecreations;
    }

    public String getAdminLevel1Code() {
        return adminLevel1Code;
    }

    public String getAdminLevel2Code() {
        return adminLevel2Code;
    }

    public String getAdminLevel3Code() {
        return adminLevel3Code;
    }

    public String getAdminLevel4Name() {
        return adminLevel4Name;
    }

    public String getAgodaUrl() {
        return agodaUrl;
    }

    public String getAverageRating() {
        return averageRating;
    }

    /**
     * Returns the held array itself, as do the other array getters, so a caller's changes to its
     * elements show up in this hotel.
     */
    public String[] getBasicFacilities() {
        return basicFacilities;
    }

    public String getBranch() {
        return branch;
    }

    public String[] getBusinessFacilities() {
        return businessFacilities;
    }

    public String getChainHotel() {
        return chainHotel;
    }

    public String getCheckInTime() {
        return checkInTime;
    }

    public String getCheckOutTime() {
        return checkOutTime;
    }

    public String[] getElderlyAndDisabledFacilities() {
        return elderlyAndDisabledFacilities;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getFax() {
        return fax;
    }

    public String getFloor() {
        return floor;
    }

    public String getHotelType() {
        return hotelType;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public String getLocalBuildingName() {
        return localBuildingName;
    }

    public String getLocalCommunityName() {
        return localCommunityName;
    }

    public String getLocalSoiName() {
        return localSoiName;
    }

    public String getMaximumPrice() {
        return maximumPrice;
    }

    public String getMinimumPrice() {
        return minimumPrice;
    }

    public NTPhoneNumberInfo[] getMobiles() {
        return mobiles;
    }

    public String getMoo() {
        return moo;
    }

    public String getName() {
        return name;
    }

    public String getNeighborhoodName() {
        return neighborhoodName;
    }

    public String getNostraId() {
        return nostraId;
    }

    public int getNumberOfFloor() {
        return numberOfFloor;
    }

    public int getNumberOfRoom() {
        return numberOfRoom;
    }

    public int getParkingLot() {
        return parkingLot;
    }

    public String[] getPictureUrls() {
        return pictureUrls;
    }

    public String getPlaceZone() {
        return placeZone;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getReview() {
        return review;
    }

    public String[] getSportsAndRecreations() {
        return sportsAndRecreations;
    }

    public String getStarRating() {
        return starRating;
    }

    public String getTargetGroup() {
        return targetGroup;
    }

    public NTPhoneNumberInfo[] getTelephones() {
        return telephones;
    }

    public String[] getUrls() {
        return urls;
    }

    public String getWebsite() {
        return website;
    }

    public int getWifiService() {
        return wifiService;
    }

    /**
     * Builds one hotel from a single hotel object; plain String fields take whatever
     * JsonHelper.getString yields for their key, while list-style fields drop absent entries so
     * their arrays can come out empty.
     */
    public static NTExtraContentHotel fromJson(final JSONObject json) {
        String nostraId = JsonHelper.getString(json, "NostraID");
        String name = JsonHelper.getString(json, "Name");
        String houseNumber = JsonHelper.getString(json, "House_No");
        String localBuildingName = JsonHelper.getString(json, "Place_Name_L");
        String localCommunityName = JsonHelper.getString(json, "Village_L");
        String branch = JsonHelper.getString(json, "Branch");
        String neighborhoodName = JsonHelper.getString(json, "NBH");
        String moo = JsonHelper.getString(json, "Moo");
        String floor = JsonHelper.getString(json, "Floor");
        String placeZone = JsonHelper.getString(json, "Zone");
        String localSoiName = JsonHelper.getString(json, "Soi_L");
        String adminLevel4Name = JsonHelper.getString(json, "Street");
        String adminLevel3Code = JsonHelper.getString(json, "Tambol");
        String adminLevel2Code = JsonHelper.getString(json, "Amphor");
        String adminLevel1Code = JsonHelper.getString(json, "Province");
        String postcode = JsonHelper.getString(json, "Postcode");

        // Telephone
        NTPhoneNumberInfo[] telephones;
        // A list is filled first because how many numbers are present (0 to 3) is only known after
        // checking each key; e.g. Tel1 absent with Tel2 and Tel3 present gives a two-element array
        // holding Tel2 then Tel3.
        List<NTPhoneNumberInfo> telephoneList = new ArrayList<>();
        String telephoneNumber1 = JsonHelper.getString(json, "Tel1");
        String telephoneExt1 = JsonHelper.getString(json, "Tel1_Ext");
        // Only the number is tested: an extension whose number is null is dropped, and a present
        // number keeps whatever Tel1_Ext yielded, null included; an empty number string would
        // still be added.
        if (telephoneNumber1 != null) {
            telephoneList.add(new NTPhoneNumberInfo(telephoneNumber1, telephoneExt1));
        }
        String telephoneNumber2 = JsonHelper.getString(json, "Tel2");
        String telephoneExt2 = JsonHelper.getString(json, "Tel2_Ext");
        if (telephoneNumber2 != null) {
            telephoneList.add(new NTPhoneNumberInfo(telephoneNumber2, telephoneExt2));
        }
        String telephoneNumber3 = JsonHelper.getString(json, "Tel3");
        String telephoneExt3 = JsonHelper.getString(json, "Tel3_Ext");
        if (telephoneNumber3 != null) {
            telephoneList.add(new NTPhoneNumberInfo(telephoneNumber3, telephoneExt3));
        }
        // toArray with an array of the list's exact size fills and returns that array; an empty
        // list gives a zero-length array, never null.
        telephones = telephoneList.toArray(new NTPhoneNumberInfo[telephoneList.size()]);

        // Mobile
        NTPhoneNumberInfo[] mobiles;
        List<NTPhoneNumberInfo> mobileList = new ArrayList<>();
        String mobileNumber1 = JsonHelper.getString(json, "Mobile1");
        if (mobileNumber1 != null) {
            // Mobile keys have no extension field, so null is stored in its place.
            mobileList.add(new NTPhoneNumberInfo(mobileNumber1, null));
        }
        String mobileNumber2 = JsonHelper.getString(json, "Mobile2");
        if (mobileNumber2 != null) {
            mobileList.add(new NTPhoneNumberInfo(mobileNumber2, null));
        }
        mobiles = mobileList.toArray(new NTPhoneNumberInfo[mobileList.size()]);
        String fax = JsonHelper.getString(json, "Fax");
        String website = JsonHelper.getString(json, "Website");
        String email = JsonHelper.getString(json, "Email");
        String agodaUrl = JsonHelper.getString(json, "Agoda_URL");
        String facebookUrl = JsonHelper.getString(json, "Facebook");

        // URL
        String[] urls;
        List<String> urlList = new ArrayList<>();
        String urlString1 = JsonHelper.getString(json, "URL1");
        String urlString2 = JsonHelper.getString(json, "URL2");
        // Unlike the phone checks, a URL also needs a non-zero length, so an empty URL1 is skipped
        // instead of being stored as "".
        if (urlString1 != null && urlString1.length() > 0) {
            urlList.add(urlString1);
        }
        if (urlString2 != null && urlString2.length() > 0) {
            urlList.add(urlString2);
        }
        urls = urlList.toArray(new String[urlList.size()]);

        // Picture URL
        String[] pictureUrls;
        List<String> pictureUrlList = new ArrayList<>();
        String pictureString1 = JsonHelper.getString(json, "Picture1");
        String pictureString2 = JsonHelper.getString(json, "Picture2");
        String pictureString3 = JsonHelper.getString(json, "Picture3");
        // Picture1 to Picture3 keep their order with gaps closed; e.g. only Picture3 set gives a
        // one-element array holding it.
        if (pictureString1 != null && pictureString1.length() > 0) {
            pictureUrlList.add(pictureString1);
        }
        if (pictureString2 != null && pictureString2.length() > 0) {
            pictureUrlList.add(pictureString2);
        }
        if (pictureString3 != null && pictureString3.length() > 0) {
            pictureUrlList.add(pictureString3);
        }
        pictureUrls = pictureUrlList.toArray(new String[pictureUrlList.size()]);

        String starRating = JsonHelper.getString(json,"StarRating");
        String chainHotel = JsonHelper.getString(json, "Chain_HTL");
        String hotelType = JsonHelper.getString(json, "HTL_Type");
        String checkInTime = JsonHelper.getString(json, "Check_in");
        String checkOutTime = JsonHelper.getString(json, "Check_out");
        String minimumPrice = JsonHelper.getString(json, "MIN_PRICE");
        String maximumPrice = JsonHelper.getString(json, "MAX_PRICE");
        // org.json's optInt falls back to 0 when Num_Room is absent or cannot be read as a number;
        // a numeric string such as "120" becomes 120.
        int numberOfRoom = json.optInt("Num_Room", 0);
        int numberOfFloor = json.optInt("Num_Floor", 0);

        // Facilities are '|'-separated lists.
        String[] basicFacilities = JsonHelper.optString(json, "Basic_Fac").split("\\|");
        // The pipe is escaped because split takes a regex in which a bare | would split between
        // every character; "Pool|Gym|" gives [Pool, Gym] since split drops trailing empty strings,
        // while an empty value gives one empty-string element rather than an empty array.
        String[] sportsAndRecreations = JsonHelper.optString(json, "Spt_Rec").split("\\|");
        String[] businessFacilities = JsonHelper.optString(json, "Business_F").split("\\|");
        String[] elderlyAndDisabledFacilities = JsonHelper.optString(json, "Ele_Dis_F").split("\\|");

        // org.json's optString returns an empty string for a missing key, so an absent Wifi value
        // falls through to 0.
        String wifiString = json.optString("Wifi");
        // Case is ignored: "y" gives 1, "N" gives 2, and any other text such as "Yes" or "" gives
        // 0.
        int wifiService = wifiString.equalsIgnoreCase("Y") ? 1 : (wifiString.equalsIgnoreCase("N") ? 2 : 0);

        String parkingString = json.optString("Parking");
        // Same Y/N to 1/2/0 mapping as Wifi, applied to the Parking key.
        int parkingLot = parkingString.equalsIgnoreCase("Y") ? 1 : (parkingString.equalsIgnoreCase("N") ? 2 : 0);

        String review = JsonHelper.getString(json, "Review");
        String targetGroup = JsonHelper.getString(json, "Target");
        String averageRating = JsonHelper.getString(json, "Rating_Avg");

        // Arguments follow the constructor's order, not the reading order: wifiService and
        // parkingLot come before the facility arrays, and sportsAndRecreations comes last.
        NTExtraContentHotel hotel = new NTExtraContentHotel(nostraId, name, houseNumber, localBuildingName, localCommunityName,
                branch, neighborhoodName, moo, floor, placeZone, localSoiName,
                adminLevel4Name, adminLevel3Code, adminLevel2Code, adminLevel1Code, postcode,
                telephones, mobiles, fax, website, email,
                agodaUrl, facebookUrl, urls, pictureUrls, starRating,
                chainHotel, hotelType, checkInTime, checkOutTime,
                minimumPrice, maximumPrice,
                review, targetGroup, averageRating,
                numberOfRoom, numberOfFloor, wifiService, parkingLot,
                basicFacilities, businessFacilities, elderlyAndDisabledFacilities, sportsAndRecreations);
        return hotel;
    }
}
