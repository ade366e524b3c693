/*
 * Moves a location between LocationProvider and integer-keyed storage in both directions. The
 * static fromLocationProvider packs latitude and longitude under 262001 and 262002. An instance
 * reads the same two keys back out of a ValueSet, so the two directions share one key layout.
 */
package com.bytedance.sdk.openadsdk.kk.convert;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.LocationProvider;

import evrato.ValueSetBuilder;

public class LocationProviderAdapter implements LocationProvider {



    public static SparseArray<Object> fromLocationProvider(LocationProvider  locationProvider){
        if (locationProvider == null){
            // A null provider gives null rather than an empty array, which
            // CustomControllerConverter passes on as the location value.
            return null;
        }
        ValueSetBuilder builder = ValueSetBuilder.create();
        double latitude = locationProvider.getLatitude();
        builder.array.put(262001,latitude);
        double longitude = locationProvider.getLongitude();
        builder.array.put(262002,longitude);
        SparseArray<Object> sparseArray = ((ValueSetBuilder.Built) builder.build()).sparseArray();
        return sparseArray;
    }

    private ValueSet valueSet;

    public LocationProviderAdapter(ValueSet valueSet) {
        // A null ValueSet is replaced by ValueSetBuilder.EMPTY, so the getters never call into
        // null.
        this.valueSet = valueSet == null ? ValueSetBuilder.EMPTY :valueSet;
    }

    @Override
    public double getLatitude() {
        return valueSet.doubleValue(262001);
    }

    @Override
    public double getLongitude() {
        return valueSet.doubleValue(262002);
    }

}
