/*
 * Stand-in for the country picker library's Country (com.sahooz.library.Country): a country with
 * its calling code. The list comes from libphonenumber's supported regions and their calling
 * codes, named by the JDK's Locale in the current language; a country travels between screens as
 * JSON ({"code":86,"name":"China","locale":"CN"}).
 */
package com.sahooz.library;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Country {

    /** The calling code, e.g. 86. */
    public int code;
    /** The country's name in the current language. */
    public String name;
    /** The region code, e.g. "CN". */
    public String locale;

    public Country(int code, String name, String locale) {
        this.code = code;
        this.name = name;
        this.locale = locale;
    }

    /**
     * Every region libphonenumber knows, sorted by name in the current language.
     */
    public static List<Country> getAll() {
        Locale language = Locale.getDefault();
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<Country> countries = new ArrayList<>();
        for (String region : util.getSupportedRegions()) {
            String name = new Locale("", region).getDisplayCountry(language);
            countries.add(new Country(util.getCountryCodeForRegion(region), name, region));
        }
        final Collator collator = Collator.getInstance(language);
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return collator.compare(a.name, b.name);
            }
        });
        return countries;
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("name", name);
            json.put("locale", locale);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The country a toJson() text describes, or null when the text is missing or not one.
     */
    public static Country fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            return new Country(object.getInt("code"), object.optString("name"), object.optString("locale"));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return name + " +" + code;
    }
}
