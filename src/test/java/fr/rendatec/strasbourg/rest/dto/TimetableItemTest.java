package fr.rendatec.strasbourg.rest.dto;

import static org.junit.Assert.assertEquals;

import com.squareup.moshi.Moshi;

import java.io.IOException;

import org.junit.Test;

public class TimetableItemTest {

    @Test
    public void namesTheFileAfterTheMd5OfTheUrlWithoutLeadingZeros() throws IOException {
        assertEquals("e7db0933284ff001a711c1fa181074ee.pdf", item("A-102A-0-S.pdf").buildFilename());
        // The digest 000bf6d7... loses its three leading zeros.
        assertEquals("bf6d7bfd468114a0246d3b4eefdc4.pdf", item("D-106A-1-S.pdf").buildFilename());
    }

    /** An item as the search service's JSON gives it. */
    private static TimetableItem item(String url) throws IOException {
        return new Moshi.Builder().build().adapter(TimetableItem.class).fromJson("{\"url\":{\"value\":\"" + url + "\"}}");
    }
}
