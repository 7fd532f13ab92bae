package th.co.bridavio.query.extra;

/**
 * A class that represents an entertainment service.
 *
 */
public class NTEntertainmentService {
    private String localService;
    private String englishService;

    /**
     * Package-private. NTExtraContentFood builds one only when a local service name exists, so the
     * English name alone may be null.
     */
    NTEntertainmentService(String localService, String englishService) {
        this.localService = localService;
        this.englishService = englishService;
    }

    /**
     * Gets English equivalence.
     *
     * @return English equivalence.
     */
    public String getEnglishService() {
        return englishService;
    }

    /**
     * Gets local name of the entertainment service.
     *
     * @return Local name of the entertainment service.
     */
    public String getLocalService() {
        return localService;
    }
}
