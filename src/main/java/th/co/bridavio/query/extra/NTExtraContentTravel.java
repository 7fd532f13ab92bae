/*
 * Builds a travel-place record from one JSON object and exposes its fields only through getters.
 * fromJson is the only way to create an instance, because the constructor is private. It reads
 * every key through JsonHelper and gathers numbered keys such as Tel1..Tel3 or Picture1..Picture3
 * into arrays that leave out absent slots. It passes opening hours and entrance fees to
 * NTOpeningTime and NTTravelEntranceFee to parse, and widens short day names in the open and close
 * days through NTDayOfWeek.
 */
package th.co.bridavio.query.extra;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import th.co.bridavio.common.NTDayOfWeek;
import th.co.bridavio.util.JsonHelper;

public class NTExtraContentTravel {
    private String nostraId;
    private String name;
    private String branchName;
    private String localBuildingName;
    private String localCommunityName;
    private String floor;
    private String placeZone;
    /**
     * Holds between zero and three entries, in Tel1, Tel2, Tel3 order, with one entry for each
     * number that was present.
     */
    private NTPhoneNumberInfo[] telephones;
    private NTPhoneNumberInfo[] mobiles;
    private String fax;
    private String website;
    private String email;
    private String facebook;
    /**
     * Holds between zero and two entries; URL1 and URL2 are kept only when they are non-null and
     * non-empty.
     */
    private String[] urls;
    private String[] pictureUrls;
    /**
     * Holds between zero and two entries, because NTOpeningTime.createInstance returns null for a
     * slot whose day text is null or empty.
     */
    private NTOpeningTime[] openTimes;
    private String[] closeDays;
    /**
     * This is null when either Thai fee text is neither blank, "free", nor a number, because
     * NTTravelEntranceFee.createInstance then returns null.
     */
    private NTTravelEntranceFee thaiEntranceFee;
    private NTTravelEntranceFee foreignEntranceFee;
    private NTAttraction[] attractions;
    private NTActivity[] activities;
    private String localHistory;
    private String englishHistory;
    private String localRecommend;
    private String englishRecommend;
    private String localHighlight;
    private String englishHighlight;
    private String targetGroup;
    private String suitableSeason;

    /**
     * Stores every argument as given, arrays included, so the arrays built in fromJson become the
     * object's state.
     */
    private NTExtraContentTravel(String nostraId, String name, String branchName, String localBuildingName, String localCommunityName, String floor, String placeZone, NTPhoneNumberInfo[] telephones, NTPhoneNumberInfo[] mobiles, String fax, String website, String email, String facebook, String[] urls, String[] pictureUrls, NTOpeningTime[] openTimes, String[] closeDays, NTTravelEntranceFee thaiEntranceFee, NTTravelEntranceFee foreignEntranceFee, NTAttraction[] attractions, NTActivity[] activities, String localHistory, String englishHistory, String localRecommend, String englishRecommend, String localHighlight, String englishHighlight, String targetGroup, String suitableSeason) {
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
        this.facebook = facebook;
        this.urls = urls;
        this.pictureUrls = pictureUrls;
        this.openTimes = openTimes;
        this.closeDays = closeDays;
        this.thaiEntranceFee = thaiEntranceFee;
        this.foreignEntranceFee = foreignEntranceFee;
        this.attractions = attractions;
        this.activities = activities;
        this.localHistory = localHistory;
        this.englishHistory = englishHistory;
        this.localRecommend = localRecommend;
        this.englishRecommend = englishRecommend;
        this.localHighlight = localHighlight;
        this.englishHighlight = englishHighlight;
        this.targetGroup = targetGroup;
        this.suitableSeason = suitableSeason;
    }

    /**
     * Each numbered group is read in slot order and collected through a list, so a missing middle
     * slot leaves no gap. For example, Tel1 and Tel3 present with Tel2 absent give a two-element
     * array of Tel1 then Tel3.
     */
    public static NTExtraContentTravel fromJson(JSONObject source) {
        String nostraId = JsonHelper.getString(source, "NostraID");
        String name = JsonHelper.getString(source, "Name");
        String branchName = JsonHelper.getString(source, "Branch");
        String localBuildingName = JsonHelper.getString(source, "Place_Name_L");
        String localCommunityName = JsonHelper.getString(source, "Village_L");
        String floor = JsonHelper.getString(source, "Floor");
        String placeZone = JsonHelper.getString(source, "Zone");

        // A telephone entry is added only when its number is non-null; its extension goes in as
        // read, so it may be null. An empty-string number is still added, unlike the URL and
        // picture slots.
        List<NTPhoneNumberInfo> phoneList = new ArrayList<>();
        String telephone1 = JsonHelper.getString(source, "Tel1");
        String telephone1Extension = JsonHelper.getString(source, "Tel1_Ext");
        if (telephone1 != null) phoneList.add(new NTPhoneNumberInfo(telephone1, telephone1Extension));
        String telephone2 = JsonHelper.getString(source, "Tel2");
        String telephone2Extension = JsonHelper.getString(source, "Tel2_Ext");
        if (telephone2 != null) phoneList.add(new NTPhoneNumberInfo(telephone2, telephone2Extension));
        String telephone3 = JsonHelper.getString(source, "Tel3");
        String telephone3Extension = JsonHelper.getString(source, "Tel3_Ext");
        if (telephone3 != null) phoneList.add(new NTPhoneNumberInfo(telephone3, telephone3Extension));
        // The list is copied into an array sized exactly to its count, so no slot is ever null;
        // with no numbers the array has length zero.
        NTPhoneNumberInfo[] telephones = phoneList.toArray(new NTPhoneNumberInfo[phoneList.size()]);

        // Mobiles have no extension keys, so every mobile entry is built with a null extension.
        List<NTPhoneNumberInfo> mobileList = new ArrayList<>();
        String mobile1 = JsonHelper.getString(source, "Mobile1");
        if (mobile1 != null) mobileList.add(new NTPhoneNumberInfo(mobile1, null));
        String mobile2 = JsonHelper.getString(source, "Mobile2");
        if (mobile2 != null) mobileList.add(new NTPhoneNumberInfo(mobile2, null));
        NTPhoneNumberInfo[] mobiles = mobileList.toArray(new NTPhoneNumberInfo[mobileList.size()]);

        String fax = JsonHelper.getString(source, "Fax");
        String website = JsonHelper.getString(source, "Website");
        String email = JsonHelper.getString(source, "Email");
        String facebook = JsonHelper.getString(source, "Facebook");

        // Here empty strings are dropped as well as nulls, so URL1 = "" with URL2 = "x" gives a
        // one-element array holding "x".
        List<String> urlList = new ArrayList<>();
        String url1 = JsonHelper.getString(source, "URL1");
        String url2 = JsonHelper.getString(source, "URL2");
        if (url1 != null && url1.length() > 0) urlList.add(url1);
        if (url2 != null && url2.length() > 0) urlList.add(url2);
        String[] urls = urlList.toArray(new String[urlList.size()]);

        // The three picture slots follow the same rule as the URLs: null or empty values are
        // skipped, and order is kept.
        List<String> pictureList = new ArrayList<>();
        String picture1 = JsonHelper.getString(source, "Picture1");
        String picture2 = JsonHelper.getString(source, "Picture2");
        String picture3 = JsonHelper.getString(source, "Picture3");
        if (picture1 != null && picture1.length() > 0) pictureList.add(picture1);
        if (picture2 != null && picture2.length() > 0) pictureList.add(picture2);
        if (picture3 != null && picture3.length() > 0) pictureList.add(picture3);
        String[] pictures = pictureList.toArray(new String[pictureList.size()]);

        // Each of the two slots joins a day list with its open and close hours; the day text
        // decides whether the slot exists at all.
        String openDay1 = JsonHelper.getString(source, "Open_Day1");
        String openHour1 = JsonHelper.getString(source, "Open_Hr1");
        String closeHour1 = JsonHelper.getString(source, "Close_Hr1");
        String openDay2 = JsonHelper.getString(source, "Open_Day2");
        String openHour2 = JsonHelper.getString(source, "Open_Hr2");
        String closeHour2 = JsonHelper.getString(source, "Close_Hr2");
        List<NTOpeningTime> timeList = new ArrayList<>();
        // createInstance takes the hours first and the day text last, which is the reverse of the
        // order in which the keys are read above.
        NTOpeningTime time1 = NTOpeningTime.createInstance(openHour1, closeHour1, openDay1);
        if (time1 != null) timeList.add(time1);
        NTOpeningTime time2 = NTOpeningTime.createInstance(openHour2, closeHour2, openDay2);
        if (time2 != null) timeList.add(time2);
        NTOpeningTime[] times = timeList.toArray(new NTOpeningTime[timeList.size()]);

        // split takes a regex, so the pipe must be escaped; an unescaped "|" would split between
        // every character. An empty value gives an empty array.
        String closeDay = JsonHelper.optString(source, "Close_Day");
        String[] closeDays = closeDay.isEmpty() ? new String[0] : closeDay.split("\\|");
        // Each close-day token is replaced in place with the long name from NTDayOfWeek. Because
        // split drops trailing empty strings, "Sat|" yields one entry, while "Sat||Sun" keeps an
        // empty middle token that is also mapped.
        for (int i = 0; i < closeDays.length; i++) {
            closeDays[i] = NTDayOfWeek.mapShortDayToLongDay(closeDays[i]);
        }

        // Fee_TC, Fee_TA, Fee_FC and Fee_FA are the child and adult fees for Thai and foreign
        // visitors; each pair is parsed together, so one bad value loses both fees of that pair.
        String thaiChildFee = JsonHelper.getString(source, "Fee_TC");
        String thaiAdultFee = JsonHelper.getString(source, "Fee_TA");
        String foreignChildFee = JsonHelper.getString(source, "Fee_FC");
        String foreignAdultFee = JsonHelper.getString(source, "Fee_FA");
        NTTravelEntranceFee thaiEntranceFee = NTTravelEntranceFee.createInstance(thaiChildFee, thaiAdultFee);
        NTTravelEntranceFee foreignEntranceFee = NTTravelEntranceFee.createInstance(foreignChildFee, foreignAdultFee);

        // An attraction is kept only when its local name is non-null, and its English name may be
        // null. With Attraction1_L absent and Attraction2_L present, the array holds a single
        // element from slot 2.
        List<NTAttraction> attractionList = new ArrayList<>();
        String attraction1Local = JsonHelper.getString(source, "Attraction1_L");
        String attraction1Eng = JsonHelper.getString(source, "Attraction1_E");
        if (attraction1Local != null) attractionList.add(new NTAttraction(attraction1Local, attraction1Eng));
        String attraction2Local = JsonHelper.getString(source, "Attraction2_L");
        String attraction2Eng = JsonHelper.getString(source, "Attraction2_E");
        if (attraction2Local != null) attractionList.add(new NTAttraction(attraction2Local, attraction2Eng));
        String attraction3Local = JsonHelper.getString(source, "Attraction3_L");
        String attraction3Eng = JsonHelper.getString(source, "Attraction3_E");
        if (attraction3Local != null) attractionList.add(new NTAttraction(attraction3Local, attraction3Eng));
        NTAttraction[] attractions = attractionList.toArray(new NTAttraction[attractionList.size()]);

        // Activities use the same local-name rule as attractions, with two slots instead of three.
        List<NTActivity> activityList = new ArrayList<>();
        String activity1Local = JsonHelper.getString(source, "Activity1_L");
        String activity1Eng = JsonHelper.getString(source, "Activity1_E");
        if (activity1Local != null) activityList.add(new NTActivity(activity1Local, activity1Eng));
        String activity2Local = JsonHelper.getString(source, "Activity2_L");
        String activity2Eng = JsonHelper.getString(source, "Activity2_E");
        if (activity2Local != null) activityList.add(new NTActivity(activity2Local, activity2Eng));
        NTActivity[] activities = activityList.toArray(new NTActivity[activityList.size()]);

        // These texts are stored exactly as read; the highlight keys are spelled "Hilight" in the
        // source JSON, so the key strings must stay as written.
        String localHistory = JsonHelper.getString(source, "History_L");
        String englishHistory = JsonHelper.getString(source, "History_E");
        String localRecommend = JsonHelper.getString(source, "Recommend_L");
        String englishRecommend = JsonHelper.getString(source, "Recommend_E");
        String localHighlight = JsonHelper.getString(source, "Hilight_L");
        String englishHighlight = JsonHelper.getString(source, "Hilight_E");
        String targetGroup = JsonHelper.getString(source, "Target");
        String suitableSeason = JsonHelper.getString(source, "Season");


        // The pictures array becomes pictureUrls and times becomes openTimes; the argument order
        // must match the constructor's parameter list.
        return new NTExtraContentTravel(nostraId, name, branchName, localBuildingName, localCommunityName, floor, placeZone, telephones, mobiles, fax, website, email, facebook, urls, pictures, times, closeDays, thaiEntranceFee, foreignEntranceFee, attractions, activities, localHistory, englishHistory, localRecommend, englishRecommend, localHighlight, englishHighlight, targetGroup, suitableSeason);
    }

    /**
     * This getter and the other array getters return the stored array itself, not a copy.
     */
    public NTActivity[] getActivities() {
        return activities;
    }

    public NTAttraction[] getAttractions() {
        return attractions;
    }

    public String getBranchName() {
        return branchName;
    }

    public String[] getCloseDays() {
        return closeDays;
    }

    public String getEmail() {
        return email;
    }

    public String getEnglishHighlight() {
        return englishHighlight;
    }

    public String getEnglishHistory() {
        return englishHistory;
    }

    public String getEnglishRecommend() {
        return englishRecommend;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getFax() {
        return fax;
    }

    public String getFloor() {
        return floor;
    }

    public NTTravelEntranceFee getForeignEntranceFee() {
        return foreignEntranceFee;
    }

    public String getLocalBuildingName() {
        return localBuildingName;
    }

    public String getLocalCommunityName() {
        return localCommunityName;
    }

    public String getLocalHighlight() {
        return localHighlight;
    }

    public String getLocalHistory() {
        return localHistory;
    }

    public String getLocalRecommend() {
        return localRecommend;
    }

    public NTPhoneNumberInfo[] getMobiles() {
        return mobiles;
    }

    public String getName() {
        return name;
    }

    public String getNostraId() {
        return nostraId;
    }

    /**
     * Each entry may carry null Time values when its hour text was blank or failed to parse, so
     * callers can fall back to the raw strings.
     */
    public NTOpeningTime[] getOpenTimes() {
        return openTimes;
    }

    public String[] getPictureUrls() {
        return pictureUrls;
    }

    public String getPlaceZone() {
        return placeZone;
    }

    public String getSuitableSeason() {
        return suitableSeason;
    }

    public String getTargetGroup() {
        return targetGroup;
    }

    public NTPhoneNumberInfo[] getTelephones() {
        return telephones;
    }

    /**
     * This may be null (see the field), and either fee inside may be null when its text was blank.
     */
    public NTTravelEntranceFee getThaiEntranceFee() {
        return thaiEntranceFee;
    }

    public String[] getUrls() {
        return urls;
    }

    public String getWebsite() {
        return website;
    }
}
