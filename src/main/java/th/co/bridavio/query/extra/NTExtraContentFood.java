package th.co.bridavio.query.extra;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import th.co.bridavio.common.NTDayOfWeek;
import th.co.bridavio.util.JsonHelper;

/**
 * Extra details of a food place, read from one JSON record. Only fromJson creates instances. The
 * array fields are never null after fromJson, though they may be empty. The single-value fields
 * may be null.
 */
public class NTExtraContentFood {
    private String nostraId;
    private String name;
    private String branchName;
    private String localBuildingName;
    private String localCommunityName;
    private String floor;
    private String placeZone;
    private NTPhoneNumberInfo[] telephones;
    private NTPhoneNumberInfo[] mobiles;
    private String fax;
    private String website;
    private String email;
    private String facebookUrl;
    private String[] urls;
    private String[] pictureUrls;
    private NTOpeningTime[] openTimes;
    private String[] closeDays;
    private String restaurantCategory;
    private String restaurantType;
    private String[] foodNationalities;
    private NTFoodType[] foodTypes;
    private String restaurantLocate;
    private NTEntertainmentService entertainmentService;
    private String buffetAlacarte;
    private String localRecommendMenu;
    private String englishRecommendMenu;
    private String amountTable;
    private String paymentMethod;
    private String averagePrice;
    private String targetGroup;
    private String establishedYear;
    private String wongnaiUrl;
    /**
     * Holds an NTDeliverAvailability code. It stays UNKNOWN unless fromJson finds a non-null
     * Delivery value.
     */
    private int delivery = NTDeliverAvailability.UNKNOWN;
    // 0 = unknown, 1 = has parking, 2 = no parking
    private int parking = 0;

    /**
     * Private and positional, and only fromJson calls it. Arguments must keep this exact order:
     * most are Strings, so swapping two still compiles.
     */
    private NTExtraContentFood(String nostraId, String name, String branchName, String localBuildingName, String localCommunityName, String floor, String placeZone, NTPhoneNumberInfo[] telephones, NTPhoneNumberInfo[] mobiles, String fax, String website, String email, String facebookUrl, String[] urls, String[] pictureUrls, NTOpeningTime[] openTimes, String[] closeDays, String restaurantCategory, String restaurantType, String[] foodNationalities, NTFoodType[] foodTypes, String restaurantLocate, NTEntertainmentService entertainmentService, String buffetAlacarte, String localRecommendMenu, String englishRecommendMenu, String amountTable, String paymentMethod, String averagePrice, String targetGroup, String establishedYear, String wongnaiUrl, int delivery, int parking) {
        this.nostraId = nostraId;
        this.name = name;
        this.branchName = branchName;
        this.localBuildingName = localBuildingName;
        this.localCommunityName = localCommunityName;
        this.floor = floor;
        this.placeZone = placeZone;
        this.telephones = telephones;
        this.mobiles = mobiles;
        this.fax = fax;
        this.website = website;
        this.email = email;
        this.facebookUrl = facebookUrl;
        this.urls = urls;
        this.pictureUrls = pictureUrls;
        this.openTimes = openTimes;
        this.closeDays = closeDays;
        this.restaurantCategory = restaurantCategory;
        this.restaurantType = restaurantType;
        this.foodNationalities = foodNationalities;
        this.foodTypes = foodTypes;
        this.restaurantLocate = restaurantLocate;
        this.entertainmentService = entertainmentService;
        this.buffetAlacarte = buffetAlacarte;
        this.localRecommendMenu = localRecommendMenu;
        this.englishRecommendMenu = englishRecommendMenu;
        this.amountTable = amountTable;
        this.paymentMethod = paymentMethod;
        this.averagePrice = averagePrice;
        this.targetGroup = targetGroup;
        this.establishedYear = establishedYear;
        this.wongnaiUrl = wongnaiUrl;
        this.delivery = delivery;
        this.parking = parking;
    }

    /**
     * Reads a JSON record into the fields. Numbered keys such as Tel1..Tel3 or Picture1..Picture3
     * are collapsed into arrays. Each array keeps only the present entries, in key order, so an
     * index need not match the key number. For example, with Tel1 missing, Tel2 lands at index 0.
     */
    public static NTExtraContentFood fromJson(JSONObject object) {
        String nostraId = JsonHelper.getString(object, "NostraID");
        String name = JsonHelper.getString(object, "Name");
        String branchName = JsonHelper.getString(object, "Branch");
        String localBuildingName = JsonHelper.getString(object, "Place_Name_L");
        String localCommunityName = JsonHelper.getString(object, "Village_L");
        String floor = JsonHelper.getString(object, "Floor");
        String placeZone = JsonHelper.getString(object, "Zone");

        // A number without an extension is kept with a null extension. An extension without its
        // number is dropped.
        List<NTPhoneNumberInfo> telephoneList = new ArrayList<>();
        String telephone1 = JsonHelper.getString(object, "Tel1");
        String telephone1Ext = JsonHelper.getString(object, "Tel1_Ext");
        if(telephone1 != null) {
            telephoneList.add(new NTPhoneNumberInfo(telephone1, telephone1Ext));
        }
        String telephone2 = JsonHelper.getString(object, "Tel2");
        String telephone2Ext = JsonHelper.getString(object, "Tel2_Ext");
        if(telephone2 != null) {
            telephoneList.add(new NTPhoneNumberInfo(telephone2, telephone2Ext));
        }
        String telephone3 = JsonHelper.getString(object, "Tel3");
        String telephone3Ext = JsonHelper.getString(object, "Tel3_Ext");
        if(telephone3 != null) {
            telephoneList.add(new NTPhoneNumberInfo(telephone3, telephone3Ext));
        }
        NTPhoneNumberInfo[] telephones = telephoneList.toArray(new NTPhoneNumberInfo[telephoneList.size()]);

        // Mobile keys have no extension field, so each entry's extension is always null.
        List<NTPhoneNumberInfo> mobileList = new ArrayList<>();
        String mobile1 = JsonHelper.getString(object, "Mobile1");
        if(mobile1 != null) {
            mobileList.add(new NTPhoneNumberInfo(mobile1, null));
        }
        String mobile2 = JsonHelper.getString(object, "Mobile2");
        if(mobile2 != null) {
            mobileList.add(new NTPhoneNumberInfo(mobile2, null));
        }
        NTPhoneNumberInfo[] mobiles = mobileList.toArray(new NTPhoneNumberInfo[mobileList.size()]);

        String fax = JsonHelper.getString(object, "Fax");
        String website = JsonHelper.getString(object, "Website");
        String email = JsonHelper.getString(object, "Email");
        String wongnaiUrl = JsonHelper.getString(object, "Wongnai");
        String facebookUrl = JsonHelper.getString(object, "Facebook");

        // URLs and pictures drop empty strings as well as null. Phones and food nationalities drop
        // only null, so an empty value there is kept.
        List<String> urlList = new ArrayList();
        String url1 = JsonHelper.getString(object, "URL1");
        String url2 = JsonHelper.getString(object, "URL2");
        if(url1 != null && url1.length() > 0) {
            urlList.add(url1);
        }
        if(url2 != null && url2.length() > 0) {
            urlList.add(url2);
        }
        String[] urls = urlList.toArray(new String[urlList.size()]);

        List<String> pictureUrlList = new ArrayList();
        String pictureUrl1 = JsonHelper.getString(object, "Picture1");
        String pictureUrl2 = JsonHelper.getString(object, "Picture2");
        String pictureUrl3 = JsonHelper.getString(object, "Picture3");
        if(pictureUrl1 != null && pictureUrl1.length() > 0) {
            pictureUrlList.add(pictureUrl1);
        }
        if(pictureUrl2 != null && pictureUrl2.length() > 0) {
            pictureUrlList.add(pictureUrl2);
        }
        if(pictureUrl3 != null && pictureUrl3.length() > 0) {
            pictureUrlList.add(pictureUrl3);
        }
        String[] pictureUrls = pictureUrlList.toArray(new String[pictureUrlList.size()]);

        String openDay1 = JsonHelper.getString(object, "Open_Day1");
        String openHr1 = JsonHelper.getString(object, "Open_Hr1");
        String closeHr1 = JsonHelper.getString(object, "Close_Hr1");

        String openDay2 = JsonHelper.getString(object, "Open_Day2");
        String openHr2 = JsonHelper.getString(object, "Open_Hr2");
        String closeHr2 = JsonHelper.getString(object, "Close_Hr2");

        List<NTOpeningTime> openTimeList = new ArrayList<>();
        // createInstance takes the opening and closing hours first and the day last. A null result
        // drops that slot, so openTimes has zero to two entries.
        NTOpeningTime openTime1 = NTOpeningTime.createInstance(openHr1, closeHr1, openDay1);
        if(openTime1 != null) {
            openTimeList.add(openTime1);
        }
        NTOpeningTime openTime2 = NTOpeningTime.createInstance(openHr2, closeHr2, openDay2);
        if(openTime2 != null) {
            openTimeList.add(openTime2);
        }
        NTOpeningTime[] openTimes = openTimeList.toArray(new NTOpeningTime[openTimeList.size()]);

        // Close_Day holds short day names separated by pipes, and each one is replaced in place by
        // its long form. The pattern is escaped because split takes a regex. Trailing empty pieces
        // are discarded: "Sat|" gives one entry and "|" gives none.
        String closeDay = JsonHelper.optString(object, "Close_Day");
        String[] closeDays = closeDay.isEmpty() ? new String[0] : closeDay.split("\\|");
        for(int i = 0; i < closeDays.length; i++) {
            closeDays[i] = NTDayOfWeek.mapShortDayToLongDay(closeDays[i]);
        }

        String restaurantCategory = JsonHelper.getString(object, "Res_Cat");
        String restaurantType = JsonHelper.getString(object, "Res_Type");
        // Every non-null FoodType1..FoodType3 value is kept in key order, with at most three
        // entries.
        List<String> foodNationalityList = new ArrayList<>();
        String foodNationality1 = JsonHelper.getString(object, "FoodType1");
        String foodNationality2 = JsonHelper.getString(object, "FoodType2");
        String foodNationality3 = JsonHelper.getString(object, "FoodType3");
        if(foodNationality1 != null) {
            foodNationalityList.add(foodNationality1);
        }
        if(foodNationality2 != null) {
            foodNationalityList.add(foodNationality2);
        }
        if(foodNationality3 != null) {
            foodNationalityList.add(foodNationality3);
        }
        String[] foodNationalities = foodNationalityList.toArray(new String[foodNationalityList.size()]);

        // A food type is added only when its local name is present. The English name may still be
        // null.
        String foodType1LocalName = JsonHelper.getString(object, "FoodSType1_L");
        String foodType1English = JsonHelper.getString(object, "FoodSType1_E");
        String foodType2LocalName = JsonHelper.getString(object, "FoodSType2_L");
        String foodType2English = JsonHelper.getString(object, "FoodSType2_E");
        List<NTFoodType> foodTypeList = new ArrayList<>();
        if(foodType1LocalName != null) {
            foodTypeList.add(new NTFoodType(foodType1LocalName, foodType1English));
        }
        if(foodType2LocalName != null) {
            foodTypeList.add(new NTFoodType(foodType2LocalName, foodType2English));
        }
        NTFoodType[] foodTypes = foodTypeList.toArray(new NTFoodType[foodTypeList.size()]);

        String localEntService = JsonHelper.getString(object, "EntService_L");
        String englishEntService = JsonHelper.getString(object, "EntService_E");
        // Stays null when EntService_L is absent, even if an English name exists.
        NTEntertainmentService entertainmentService = null;
        if(localEntService != null) {
            entertainmentService = new NTEntertainmentService(localEntService, englishEntService);
        }
        String restaurantLocate = JsonHelper.getString(object, "ResLocate");
        String buffetAlaCarte = JsonHelper.getString(object, "Buffet_Alacarte");
        String localRecommendMenu = JsonHelper.getString(object, "RecMenu_L");
        String englishRecommendMenu = JsonHelper.getString(object, "RecMenu_E");
        String amountTable = JsonHelper.getString(object, "AmountTable");
        String paymentMethod = JsonHelper.getString(object, "Payment");
        String averagePrice = JsonHelper.getString(object, "AvgPrice");
        String targetGroup = JsonHelper.getString(object, "Target");
        String establishedYear = JsonHelper.getString(object, "EstYear");
        // isNull is true for both a missing key and a JSON null, and either case leaves UNKNOWN.
        // Any other value is compared with "Y", ignoring case. For example, "y" gives HAS_DELIVER,
        // while "N", "" or "yes" give NO_DELIVER.
        int delivery = NTDeliverAvailability.UNKNOWN;
        if(!object.isNull("Delivery")) {
            delivery = object.optString("Delivery").equalsIgnoreCase("Y") ? NTDeliverAvailability.HAS_DELIVER : NTDeliverAvailability.NO_DELIVER;
        }
        // Same rule as Delivery, using the bare codes from the field comment: absent or null gives
        // 0, "Y" gives 1, anything else gives 2.
        int parking = 0;
        if(!object.isNull("Parking")) {
            parking = object.optString("Parking").equalsIgnoreCase("Y") ? 1 : 2;
        }

        return new NTExtraContentFood(nostraId, name, branchName, localBuildingName, localCommunityName, floor, placeZone, telephones, mobiles, fax, website, email, facebookUrl, urls, pictureUrls, openTimes, closeDays, restaurantCategory, restaurantType, foodNationalities, foodTypes, restaurantLocate, entertainmentService, buffetAlaCarte, localRecommendMenu, englishRecommendMenu, amountTable, paymentMethod, averagePrice, targetGroup, establishedYear, wongnaiUrl, delivery, parking);
    }

    /**
     * Gets amount of table.
     *
     * @return Amount of table.
     */
    public String getAmountTable() {
        return amountTable;
    }

    /**
     * Gets average price.
     *
     * @return Average price.
     */
    public String getAveragePrice() {
        return averagePrice;
    }

    /**
     * Gets branch name.
     *
     * @return Branch name.
     */
    public String getBranchName() {
        return branchName;
    }

    /**
     * Gets buffet variation.
     *
     * @return Buffet variation.
     */
    public String getBuffetAlacarte() {
        return buffetAlacarte;
    }

    /**
     * Gets an array of closed days.
     *
     * @return An array of closed days.
     */
    public String[] getCloseDays() {
        // Entries are the long day names after mapping, not the raw short codes from Close_Day.
        return closeDays;
    }

    /**
     * Gets email address.
     *
     * @return Email address.
     */
    public String getEmail() {
        return email;
    }

    /**
     * Gets English version of recommend menu.
     *
     * @return English version of recommend menu.
     */
    public String getEnglishRecommendMenu() {
        return englishRecommendMenu;
    }

    /**
     * Gets available entertainment service.
     *
     * @return Available entertainment service.
     */
    public NTEntertainmentService getEntertainmentService() {
        return entertainmentService;
    }

    /**
     * Gets established year.
     *
     * @return Established year.
     */
    public String getEstablishedYear() {
        return establishedYear;
    }

    /**
     * Gets Facebook URL.
     *
     * @return Facebook URL.
     */
    public String getFacebookUrl() {
        return facebookUrl;
    }

    /**
     * Gets fax number.
     *
     * @return Fax number.
     */
    public String getFax() {
        return fax;
    }

    /**
     * Gets floor at which the place is.
     *
     * @return Floor at which the place is.
     */
    public String getFloor() {
        return floor;
    }

    /**
     * Gets array of nationalities of food types.
     *
     * @return Array of nationalities of food types.
     */
    public String[] getFoodNationalities() {
        // At most three entries, taken from FoodType1..FoodType3.
        return foodNationalities;
    }

    /**
     * Gets array of food types.
     *
     * @return Array of food types.
     */
    public NTFoodType[] getFoodTypes() {
        // At most two entries, each with a non-null local name.
        return foodTypes;
    }

    /**
     * Gets local building name.
     *
     * @return Local building name.
     */
    public String getLocalBuildingName() {
        return localBuildingName;
    }

    /**
     * Gets local community name.
     *
     * @return Local community name.
     */
    public String getLocalCommunityName() {
        return localCommunityName;
    }

    /**
     * Gets local version of the recommend menu.
     *
     * @return Local version of the recommend menu.
     */
    public String getLocalRecommendMenu() {
        return localRecommendMenu;
    }

    /**
     * Gets array of available mobiles.
     *
     * @return Array of available mobiles.
     */
    public NTPhoneNumberInfo[] getMobiles() {
        // At most two entries, each with a null extension.
        return mobiles;
    }

    /**
     * Gets name of the place.
     *
     * @return Name of the place.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets NOSTRA ID.
     *
     * @return NOSTRA ID.
     */
    public String getNostraId() {
        return nostraId;
    }

    /**
     * Gets opening times.
     *
     * @return Opening times.
     */
    public NTOpeningTime[] getOpenTimes() {
        // At most two entries, in the order of slot 1 then slot 2.
        return openTimes;
    }

    /**
     * Gets available payment method.
     *
     * @return Available payment method.
     */
    public String getPaymentMethod() {
        return paymentMethod;
    }

    /**
     * Gets URLs of pictures of places.
     *
     * @return URLs of pictures of places.
     */
    public String[] getPictureUrls() {
        // At most three non-empty URLs, in Picture1..Picture3 order.
        return pictureUrls;
    }

    /**
     * Gets zone of the place.
     *
     * @return Zone of the place.
     */
    public String getPlaceZone() {
        return placeZone;
    }

    /**
     * Gets category of restaurant.
     *
     * @return Category of restaurant.
     */
    public String getRestaurantCategory() {
        return restaurantCategory;
    }

    /**
     * Gets locate of the restaurant.
     *
     * @return Locate of the restaurant.
     */
    public String getRestaurantLocate() {
        return restaurantLocate;
    }

    /**
     * Gets type of the restaurant.
     *
     * @return Type of the restaurant.
     */
    public String getRestaurantType() {
        return restaurantType;
    }

    /**
     * Gets target group.
     *
     * @return Target group.
     */
    public String getTargetGroup() {
        return targetGroup;
    }

    /**
     * Gets array of available telephones.
     *
     * @return Array of available telephones.
     */
    public NTPhoneNumberInfo[] getTelephones() {
        // At most three entries, one for each of Tel1..Tel3 that has a number.
        return telephones;
    }

    /**
     * Gets URLs.
     *
     * @return URLs.
     */
    public String[] getUrls() {
        // At most two non-empty URLs, URL1 first.
        return urls;
    }

    /**
     * Gets URL of the website.
     *
     * @return URL of the website.
     */
    public String getWebsite() {
        return website;
    }

    /**
     * Gets wongnai URL.
     *
     * @return Wongnai URL.
     */
    public String getWongnaiUrl() {
        return wongnaiUrl;
    }

    /**
     * Determines whether the information about delivery is available and whether there is delivery.
     *
     * @return An integer that can be mapped to {@link NTDeliverAvailability.Mode} to determine whether the information about delivery is available and whether there is delivery.
     */
    public int hasDelivery() {
        // fromJson only ever sets UNKNOWN, HAS_DELIVER or NO_DELIVER.
        return delivery;
    }

    /**
     * Determines whether the information about having parking place is available and whether there is a parking place.
     *
     * @return 0 if unknown, 1 if there is a parking place, 2 if there is none.
     */
    public int hasParking() {
        // fromJson only ever sets 0, 1 or 2, matching the delivery code values.
        return parking;
    }
}
