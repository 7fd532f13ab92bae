package th.co.bridavio.info.administrative;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holds the sort values accepted by NTAdministrativeParameter.setSortBy. They are the same strings
 * as the response keys for code and names.
 */
public final class NTAdministrativeSorting
{
    private NTAdministrativeSorting()
    {
        // Throwing here also blocks instantiation through reflection.
        throw new RuntimeException("Instantiation not allowed.");
    }
    
    /**
     * With source retention the marker is discarded at compile time and cannot be read at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode { }
    
    /**
     * The administration code sort mode.
     * 
     * @see NTAdministrativeParameter#setSortBy(String)
     */
    public static final String SORT_BY_CODE = "Code";
    
    /**
     * The English name sort mode.
     * 
     * @see NTAdministrativeParameter#setSortBy(String)
     */
    public static final String SORT_BY_ENGLISH_NAME = "NameE";
    
    /**
     * The local language name sort mode. This is also the default value.
     * 
     * @see NTAdministrativeParameter#setSortBy(String)
     */
    public static final String SORT_BY_LOCAL_NAME = "NameL";
}
