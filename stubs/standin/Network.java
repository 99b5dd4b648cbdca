/*
 * Stand-in server (run and test support, not app code): the transit data behind StandInServer.
 * Reads stops.csv, trips.csv and periods.csv from the class path (the same stops, lines and stop
 * codes as the app's assets/strasbourg_cts.db) and computes departures and timetable sheets.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Network {

    static final class Stop {
        String code, name;
        double lat, lon;
    }

    /** One line in one direction: a vehicle leaves stops[0] at first, then every headway minutes until last. */
    static final class Trip {
        String line, mode, headsign, via;
        int direction, first, last, run;
        int[] headways;
        List<String> stops;

        String label() {
            return ("tram".equals(mode) ? "Tram " : "Bus ") + line;
        }
    }

    static final class Period {
        String code, label, days, from, to;
    }

    /** The timetable of one trip at one of its stops (index) for one period. */
    static final class Sheet {
        Trip trip;
        int index;
        Period period;
        String url;

        String stop() {
            return trip.stops.get(index);
        }
    }

    static final class Departure {
        Trip trip;
        String stop;
        OffsetDateTime time;
    }

    final Map<String, Stop> stops = new LinkedHashMap<>();
    final List<Trip> trips = new ArrayList<>();
    final List<Period> periods = new ArrayList<>();
    final Map<String, Sheet> sheets = new LinkedHashMap<>();

    Network() {
        for (String[] r : csv("stops.csv")) {
            Stop s = new Stop();
            s.code = r[0];
            s.name = r[1];
            s.lat = Double.parseDouble(r[2]);
            s.lon = Double.parseDouble(r[3]);
            stops.put(s.code, s);
        }
        for (String[] r : csv("periods.csv")) {
            Period p = new Period();
            p.code = r[0];
            p.label = r[1];
            p.days = r[2];
            p.from = r[3];
            p.to = r[4];
            periods.add(p);
        }
        for (String[] r : csv("trips.csv")) {
            Trip t = new Trip();
            t.line = r[0];
            t.mode = r[1];
            t.direction = Integer.parseInt(r[2]);
            t.headsign = r[3];
            t.via = r[4].isEmpty() ? null : r[4];
            t.first = minutes(r[5]);
            t.last = minutes(r[6]);
            t.run = Integer.parseInt(r[7]);
            t.headways = Arrays.stream(r[8].split(" ")).mapToInt(Integer::parseInt).toArray();
            t.stops = Arrays.asList(r[9].split(" "));
            trips.add(t);
            // A sheet for every stop the trip leaves from (not its last), in every period.
            for (int k = 0; k < t.stops.size() - 1; k++) {
                for (Period p : periods) {
                    Sheet s = new Sheet();
                    s.trip = t;
                    s.index = k;
                    s.period = p;
                    s.url = t.line + "-" + t.stops.get(k) + "-" + t.direction + "-" + p.code + ".pdf";
                    sheets.put(s.url, s);
                }
            }
        }
    }

    /** Rows of a ';'-separated file of this package, without blank and '#' comment lines. */
    static List<String[]> csv(String name) {
        List<String[]> rows = new ArrayList<>();
        try (InputStream in = Network.class.getResourceAsStream(name);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split(";", -1));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rows;
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** The platforms a requested code names: the platform itself, or all platforms of a station number ("102"). */
    List<Stop> platforms(String code) {
        List<Stop> found = new ArrayList<>();
        for (Stop s : stops.values()) {
            if (s.code.equals(code) || (code.matches("\\d+") && s.code.replaceAll("\\D", "").equals(code))) {
                found.add(s);
            }
        }
        return found;
    }

    Period period(DayOfWeek day) {
        for (Period p : periods) {
            if (p.days.contains(String.valueOf(day.getValue()))) {
                return p;
            }
        }
        throw new IllegalStateException("No period for " + day);
    }

    /** Minutes after midnight at which the trip leaves its stop number index in the period. */
    List<Integer> times(Trip trip, int index, Period period) {
        List<Integer> times = new ArrayList<>();
        int headway = trip.headways[periods.indexOf(period)];
        for (int start = trip.first; start <= trip.last; start += headway) {
            times.add(start + index * trip.run);
        }
        return times;
    }

    /** The next departures from the given platforms at or after from (today, then tomorrow), soonest first. */
    List<Departure> departures(List<Stop> platforms, OffsetDateTime from, int max) {
        List<Departure> found = new ArrayList<>();
        for (int day = 0; day < 2; day++) {
            LocalDate date = from.toLocalDate().plusDays(day);
            OffsetDateTime midnight = date.atStartOfDay().atOffset(from.getOffset());
            Period period = period(date.getDayOfWeek());
            for (Trip trip : trips) {
                for (int k = 0; k < trip.stops.size() - 1; k++) {
                    for (Stop stop : platforms) {
                        if (!stop.code.equals(trip.stops.get(k))) {
                            continue;
                        }
                        for (int minute : times(trip, k, period)) {
                            OffsetDateTime time = midnight.plusMinutes(minute);
                            if (!time.isBefore(from)) {
                                Departure departure = new Departure();
                                departure.trip = trip;
                                departure.stop = stop.code;
                                departure.time = time;
                                found.add(departure);
                            }
                        }
                    }
                }
            }
        }
        found.sort(Comparator.comparing((Departure d) -> d.time));
        return found.subList(0, Math.min(max, found.size()));
    }
}
