/*
 * Stand-in for ArcGIS Runtime's ServiceFeatureTable (com.esri.arcgisruntime.data): a feature service
 * table, kept by its URL. The service is not reached and the app adds no features, so the table
 * holds none and every query finds none.
 */
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.concurrent.CompletedFuture;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.security.UserCredential;
import java.util.Collections;

public class ServiceFeatureTable {
    public enum QueryFeatureFields {
        LOAD_ALL
    }

    private final String uri;
    private UserCredential credential;

    public ServiceFeatureTable(String uri) {
        this.uri = uri;
    }

    public UserCredential getCredential() {
        return credential;
    }

    public void setCredential(UserCredential credential) {
        this.credential = credential;
    }

    public ListenableFuture<FeatureQueryResult> queryFeaturesAsync(QueryParameters query, QueryFeatureFields fields) {
        return CompletedFuture.of(new FeatureQueryResult(Collections.<Feature>emptyList()));
    }
}
