package com.valnovia.netgps.service;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class GeoMagneticModelTest {
    // WMM2015 test values for 2015.0 at sea level
    @Test
    public void declinationMatchesTheModelsTestValues() {
        GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        date.clear();
        date.set(2015, 0, 1);
        long t = date.getTimeInMillis();
        assertEquals(-3.85, new GeoMagneticModel(80f, 0f, 0f, t).getDeclination(), 0.3);
        assertEquals(0.57, new GeoMagneticModel(0f, 120f, 0f, t).getDeclination(), 0.3);
        assertEquals(69.81, new GeoMagneticModel(-80f, 240f, 0f, t).getDeclination(), 0.3);
    }
}
