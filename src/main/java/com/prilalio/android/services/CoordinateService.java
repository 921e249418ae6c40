/*
 * Turns a free-text address into a location by calling one of two translation endpoints on the
 * injected API, chosen by an integer flag. Results are never returned to the caller; they arrive
 * only on the event bus. A success posts LocationReturned with the result, and a failure posts
 * CannotTranslateAddress carrying the Retrofit error, so listeners must be registered on the same
 * bus to see either outcome.
 */
package com.prilalio.android.services;

import com.google.inject.Inject;
import com.prilalio.android.api.PrilaLioApi;
import com.prilalio.android.dao.Location;
import com.prilalio.android.events.LocationReturned;
import com.squareup.otto.Bus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CoordinateService {
    final PrilaLioApi prilaLioApi;
    final Bus eventBus;

    @Inject
    public CoordinateService(PrilaLioApi prilalioApi, Bus eventBus) {
        this.prilaLioApi = prilalioApi;
        this.eventBus = eventBus;
    }

    public void translateAddressToCoordinates(String address, int coordTypeIndicator) {
        Callback<Location> locationCallback = new Callback<Location>() {
            @Override
            public void success(Location result, Response response) {

                eventBus.post(new LocationReturned(result));
            }

            @Override
            public void failure(RetrofitError error) {
                eventBus.post(new CannotTranslateAddress(error));
            }
        };

        // 1 selects DLS addressing, anything else NTS
        if (coordTypeIndicator == 1) {
            prilaLioApi.support.translateDLSAddress(address, locationCallback);

        } else {
            prilaLioApi.support.translateNTSAddress(address, locationCallback);
        }
    }

    /**
     * Failure event payload that keeps the Retrofit error, so subscribers can inspect its response
     * or cause.
     */
    public static class CannotTranslateAddress {
        public final RetrofitError retrofitError;

        public CannotTranslateAddress(RetrofitError retrofitError) {
            this.retrofitError = retrofitError;
        }
    }
}
