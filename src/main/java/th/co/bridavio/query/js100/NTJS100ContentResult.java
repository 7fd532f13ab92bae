/*
 * Wraps one JS100 content item in its own result type. All parsing is delegated to
 * NTDynamicContentResult.fromJson. The parsed object is then copied field by field into a new
 * instance through the private constructor, so both objects hold the same values and differ only
 * in class.
 */
package th.co.bridavio.query.js100;

import org.json.JSONObject;

import th.co.bridavio.common.NTPoint;
import th.co.bridavio.query.dynamic.NTDynamicContentResult;
import th.co.bridavio.query.dynamic.NTEffectRadius;
import th.co.bridavio.query.dynamic.NTPoiInfo;

/**
 * Result model of a single item in the search result for the JS100 Content Service.
 */
public class NTJS100ContentResult extends NTDynamicContentResult {
	/**
	 * Private, so fromJson is the only way to build an instance. The argument order must match the
	 * parent constructor exactly, because many neighbouring parameters are Strings and a swap
	 * would still compile.
	 */
	private NTJS100ContentResult(String englishAddress, String localAddress, String englishDetail,
								 String localDetail, String email, String startDateTime, String endDateTime,
								 String icon, String mapIcon, String mediaThumbnailUrl, String mediaUrl,
								 String englishName, String localName, String nostraId, String sourceLogo,
								 String sourceName, String sourceUrl, String[] englishTags, String[] localTags,
								 String telephoneNumber, String updateDate, String website, NTPoiInfo info,
								 NTPoiInfo additionalInfo, NTEffectRadius effectRadius, NTPoint point) {
		super(englishAddress, localAddress, englishDetail, localDetail, email, startDateTime, endDateTime,
				icon, mapIcon, mediaThumbnailUrl, mediaUrl, englishName, localName, nostraId, sourceLogo,
				sourceName, sourceUrl, englishTags, localTags, telephoneNumber, updateDate, website,
				info, additionalInfo, effectRadius, point);
	}

	/**
	 * Returns null when the parent parser returns null. Otherwise every getter value, from the
	 * addresses through the tags, info, effect radius and point, is passed on in the parent's
	 * constructor order.
	 */
	public static NTJS100ContentResult fromJson(JSONObject json) {
		NTDynamicContentResult dcResult = NTDynamicContentResult.fromJson(json);

		if (dcResult == null) {
			return null;
		}

		return new NTJS100ContentResult(dcResult.getEnglishAddress(),
				dcResult.getLocalAddress(),
				dcResult.getEnglishDetail(),
				dcResult.getLocalDetail(),
				dcResult.getEmail(),
				dcResult.getStartDateTime(),
				dcResult.getEndDateTime(),
				dcResult.getIcon(),
				dcResult.getMapIcon(),
				dcResult.getMediaThumbnailUrl(),
				dcResult.getMediaUrl(),
				dcResult.getEnglishName(),
				dcResult.getLocalName(),
				dcResult.getNostraId(),
				dcResult.getSourceLogo(),
				dcResult.getSourceName(),
				dcResult.getSourceUrl(),
				dcResult.getEnglishTags(),
				dcResult.getLocalTags(),
				dcResult.getTelephoneNumber(),
				dcResult.getUpdateDate(),
				dcResult.getWebsite(),
				dcResult.getInfo(),
				dcResult.getAdditionalInfo(),
				dcResult.getEffectRadius(),
				dcResult.getPoint());
	}
}
