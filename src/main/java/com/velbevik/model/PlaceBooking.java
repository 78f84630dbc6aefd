/*
 * Holds one booked stop or trip leg, either filled from a Google Places result or set field by
 * field, and serialises it to a JSON string. toJson reads every field and builds one flat object;
 * for plane bookings it also adds nested departure and arrival airport objects. updateJson stores
 * that string in json. The json field therefore shows the fields only as they were at the last
 * updateJson call, so call it again after changing any field.
 */
package com.velbevik.model;

import android.net.Uri;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.velbevik.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mapsforge.a.a.a_2;

public final class PlaceBooking
{
    public String name;
    public a_2 location;
    public String phone;
    public String address;
    public String website;
    public String placeId;
    /**
     * Last output of toJson, written only by updateJson; null if serialisation failed.
     */
    public String json;
    public String reservation;
    public String transportType;
    public String transportCode;
    public long departureTime;
    public long arrivalTime;
    public String departureCity;
    public String arrivalCity;
    public String departureAirport;
    public String arrivalAirport;
    public String airlineName;
    public String departureTerminal;
    public String arrivalTerminal;
    public String departureGate;
    public String comments;
    public String airlineIata;
    public String airlineIcao;
    public String localId;
    public int poiPk;
    public int rank;
    public String roomType;
    public JSONArray photos;
    public String attributions;
    public String email;
    public String description;
    public String departureTimeZone;
    public String arrivalTimeZone;
    /**
     * Written out as departure_has_time; defaults to true, so a new booking counts as having a
     * departure time.
     */
    public boolean departureHasTime = true;
    public boolean arrivalHasTime = true;
    public String departureIata;
    public String arrivalIata;
    
    public PlaceBooking()
    {
    }

    /**
     * Copies the place's id, name, address, website and phone; each optional value is kept only
     * when the place supplies it. The location is set only when the place has coordinates, and
     * otherwise stays null.
     */
    public PlaceBooking(Place place)
    {
        this.placeId = place.getId();
        LatLng latLng = place.getLatLng();
        if (latLng != null) {
            this.location = new a_2(latLng.latitude, latLng.longitude);
        }
        // The name is read without a null check, unlike the address and phone below.
        this.name = place.getName().toString();
        this.address = place.getAddress() != null ? place.getAddress().toString() : null;
        Uri uri = place.getWebsiteUri();
        if (uri != null) {
            this.website = uri.toString();
        }
        this.phone = place.getPhoneNumber() != null ? place.getPhoneNumber().toString() : null;
    }

    public final String toJson()
    {
        try {
            JSONObject details = new JSONObject();
            // The nested airport objects are added only when transportType is "plane", ignoring
            // case; all other types get just the flat keys below.
            if ("plane".equalsIgnoreCase(this.transportType))
            {
                JSONObject departureAirport = new JSONObject();
                departureAirport.put("iata", this.departureIata);
                departureAirport.put("city", this.departureCity);
                if (!AppUtils.isNullOrEmpty(this.departureTimeZone)) {
                    departureAirport.put("time_zone_region_name", this.departureTimeZone);
                }
                details.put("transport_departure_airport", departureAirport);

                JSONObject arrivalAirport = new JSONObject();
                if (!AppUtils.isNullOrEmpty(this.arrivalTimeZone)) {
                    arrivalAirport.put("time_zone_region_name", this.arrivalTimeZone);
                }
                arrivalAirport.put("iata", this.arrivalIata);
                arrivalAirport.put("city", this.arrivalCity);
                details.put("transport_arrival_airport", arrivalAirport);
            }
            // No time zone is set, so the times are formatted in the device's default zone and
            // carry no offset. A departureTime of 0 is written as the epoch start in that zone,
            // not left out.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            details.put("departure", dateFormat.format(new Date(this.departureTime)));
            details.put("arrival", dateFormat.format(new Date(this.arrivalTime)));
            // org.json's put removes the key when the value is null, so any null field in this
            // block is simply absent from the output. An empty string, however, is written as "".
            details.put("arrival_city", this.arrivalCity);
            details.put("departure_city", this.departureCity);
            details.put("departure_airport", this.departureAirport);
            details.put("arrival_airport", this.arrivalAirport);
            details.put("airline_company", this.airlineName);
            details.put("departure_terminal", this.departureTerminal);
            details.put("arrival_terminal", this.arrivalTerminal);
            details.put("transport_type", this.transportType);
            details.put("departure_has_time", this.departureHasTime);
            details.put("arrival_has_time", this.arrivalHasTime);
            // The airline code is joined to the number only when both are non-empty. For example,
            // "LH" and "123" give "LH 123", while an empty airlineIata gives just "123".
            if (!AppUtils.isNullOrEmpty(this.airlineIata) && !AppUtils.isNullOrEmpty(this.transportCode)) {
                details.put("transport_number", this.airlineIata + " " + this.transportCode);
            } else {
                details.put("transport_number", this.transportCode);
            }
            details.put("transport_code", this.transportCode);
            details.put("estimated_departure_gate", this.departureGate);
            details.put("local_id", this.localId);
            details.put("comments", this.comments);
            details.put("airline_iata", this.airlineIata);
            details.put("airline_icao", this.airlineIcao);

            if (this.location != null) {
                JSONObject location = new JSONObject();
                location.put("lat", this.location.getLatitude());
                location.put("lon", this.location.getLongitude());
                details.put("location", location);
            }
            // Optional keys from here on are written only when non-empty, so empty strings are
            // left out as well as nulls.
            if (!AppUtils.isNullOrEmpty(this.address)) {
                details.put("address", this.address);
            }
            if (!AppUtils.isNullOrEmpty(this.phone)) {
                details.put("phone", this.phone);
            }
            if (!AppUtils.isNullOrEmpty(this.website)) {
                details.put("website", this.website);
            }
            if (!AppUtils.isNullOrEmpty(this.name)) {
                details.put("name", this.name);
            }
            if (!AppUtils.isNullOrEmpty(this.placeId)) {
                details.put("place_id", this.placeId);
            }
            if (!AppUtils.isNullOrEmpty(this.reservation)) {
                details.put("reservation", this.reservation);
            }
            if (!AppUtils.isNullOrEmpty(this.roomType)) {
                details.put("typeOfRoom", this.roomType);
            }
            if (!AppUtils.isNullOrEmpty(this.description)) {
                details.put("description", this.description);
            }
            if (!AppUtils.isNullOrEmpty(this.email)) {
                details.put("email", this.email);
            }
            if (!AppUtils.isNullOrEmpty(this.attributions)) {
                details.put("attributions", this.attributions);
            }
            if (this.photos != null) {
                details.put("photos", this.photos);
            }
            if (!AppUtils.isNullOrEmpty(this.airlineIcao)) {
                // The large logo address is built from the ICAO code, and the small one from the
                // IATA code, so each appears only when its own code is present.
                details.put("airline_logo", "https://cdn.tripapp.example/assets/images/manage/airline-logos/" + this.airlineIcao + ".png");
            }
            if (!AppUtils.isNullOrEmpty(this.airlineIata)) {
                details.put("airline_logo_small", "https://cdn.tripapp.example/assets/images/manage/airline-logos-small/" + this.airlineIata + ".png");
            }
            // poiPk is written only when positive; the default 0 is treated as no point of
            // interest.
            if (this.poiPk > 0) {
                details.put("poi_pk", this.poiPk);
            }
            return details.toString();
        }
        catch (Exception e) {
            // Any failure is logged and turned into a null result instead of being thrown, so
            // callers must handle null.
            AppUtils.logException(e, false);
            return null;
        }
    }

    public final void updateJson()
    {
        // Stores the current serialisation, or null if toJson failed.
        this.json = this.toJson();
    }
}
