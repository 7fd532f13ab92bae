package th.co.bridavio.search.route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.NTParameter;
import th.co.bridavio.common.NTPoint;
import th.co.bridavio.util.Strings;

/**
 * Contains parameters used for POI Search along route service call.
 */
public class NTSearchAlongRouteParameter extends NTParameter {
	private double buffer;
	private String[] categories;
	private String keyword;
	private String[] localCategories;
    private String searchType;
    private NTPoint[] turnNodes;

    /**
	 * Initialized an instance of {@code NTSearchAlongRouteParameter}
     * @param turnNodes Array of points which define the path to search along.
	 * @param keyword A keyword for additional searching.
	 * @param type A type of search (NEARBY or CLOSEST).
	 */
	public NTSearchAlongRouteParameter(NTPoint[] turnNodes, String keyword, @NTSearchType.Mode String type) {
		// Passes null for both category arrays, so toJson leaves catCode and localCatCode out of
		// the request.
		this(turnNodes, keyword, null, null, type);
	}
	
	/**
	 * Initialized an instance of {@code NTSearchAlongRouteParameter}
	 * @param turnNodes Array of points which define the path to search along.
	 * @param keyword A keyword for additional searching.
	 * @param categories Array of CatCodes.
	 * @param localCategories Array of Local CatCodes.
	 * @param type A type of search (NEARBY or CLOSEST).
	 */
	public NTSearchAlongRouteParameter(NTPoint[] turnNodes, String keyword, String[] categories, String[] localCategories, @NTSearchType.Mode String type) {
		// Starts at 1.0, the same floor that setBuffer enforces.
		this.buffer = 1.0;
		this.searchType = NTSearchType.NEARBY;

		this.turnNodes = turnNodes;
		this.keyword = keyword;
		this.categories = categories;
		this.localCategories = localCategories;
		// The match is exact and case sensitive. Only the string "CLOSEST" selects closest search;
		// null, "closest" or anything else becomes NEARBY.
		this.searchType = type != null && type.equals(NTSearchType.CLOSEST) ? NTSearchType.CLOSEST : NTSearchType.NEARBY;
	}
	
	/**
	 * Gets a distance on the path to search around. Default is 1.
	 * @return A buffer - Distance on the path to search around.
	 */
	public double getBuffer() {
		return buffer;
	}

	/**
	 * Gets Array of CatCode.
	 * @return Array of CatCode.
	 */
	public String[] getCategories() {
		return categories;
	}

	/**
	 * Gets a keyword used for String Search.
	 * @return A keyword for additional searching.
	 */
	public String getKeyword() {
		return keyword;
	}

	/**
	 * Gets Array of Local CatCode.
	 * @return Array of Local CatCode.
	 */
	public String[] getLocalCategories() {
		return localCategories;
	}

	/**
	 * Gets a type of search used along the path.
	 * @return A type of search used along the path.
	 */
	public String getSearchType() {
		return searchType;
	}

	/**
	 * Gets Array of {@code TurnNode}, points defining the path to search along.
	 * @return Array of {@code TurnNode}, points defining the path to search along.
	 */
	public NTPoint[] getTurnNodes() {
		return turnNodes;
	}

	/**
	 * Sets a distance on the path to search around. Values below 1 are raised to 1.
	 * @param buffer A distance on the path to search around.
	 */
	public void setBuffer(double buffer) {
		// Values are clamped up to 1.0, so 0.5 and -3 both become 1.0, while 2.5 is kept.
		this.buffer = Math.max(1.0, buffer);
	}

	/**
	 * Sets Array of CatCode.
	 * @param categories Array of CatCode.
	 */
	public void setCategories(String[] categories) {
		this.categories = categories;
	}

	/**
	 * Sets a keyword for additional searching.
	 * @param keyword A keyword for additional searching.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Sets Array of Local CatCode.
	 * @param localCategories Array of Local CatCode.
	 */
	public void setLocalCategories(String[] localCategories) {
		this.localCategories = localCategories;
	}

	/**
	 * Builds the request body. A null keyword or null category array drops that key, because
	 * org.json removes a key put with a null value. A JSONException becomes an IllegalArgumentException.
	 */
	@Override
	public JSONObject toJson() {
		// Joined multiple category codes.
		String catCode = categories != null ? Strings.join("|", categories) : null;

		// Joined multiple local category codes.
		String localCatCode = localCategories != null ? Strings.join("|", localCategories) : null;

		try {
			JSONArray jsArray = new JSONArray();
			// With null turnNodes the request still carries an empty array. Latitude comes from Y
			// and longitude from X.
			if (turnNodes != null)
				for (NTPoint turnNode : turnNodes)
					jsArray.put(new JSONObject().put("lat", turnNode.getY()).put("lon", turnNode.getX()));

			// turnNode is sent as the text of the JSON array, not as a nested array.
			return new JSONObject()
                    .put("keyword", keyword)
                    .put("catCode", catCode)
                    .put("localCatCode", localCatCode)
                    .put("type", searchType)
                    .put("turnNode", jsArray.toString())
                    .put("buffer", buffer);
		}
		catch (JSONException e) { throw new IllegalArgumentException("Coordinates must be finite numbers.", e); }
	}
}
