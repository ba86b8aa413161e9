// Local replacement of the weather web service (current weather and forecast) that WeatherRequest and
// ForecastRequest call through the string resource weather_api. It computes the weather from the request:
// the temperature from the latitude, the season and the local solar hour, the humidity from the hour, and
// the sky from a slow wave over place and time. A test starts it on its port (8931).
package com.talmelio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class WeatherServer {

    /** The codes used: id, icon without the day/night letter, Bengali text, English text. */
    private static final String[][] CONDITIONS = {
            {"800", "01", "পরিষ্কার আকাশ", "clear sky"},
            {"801", "02", "হালকা মেঘ", "few clouds"},
            {"802", "03", "ছড়ানো মেঘ", "scattered clouds"},
            {"500", "10", "হালকা বৃষ্টি", "light rain"},
    };

    private static final int STEP = 3 * 3600;
    private static final int ITEMS = 40;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = Exchanges.parameters(exchange.getRequestURI().getRawQuery());
                String path = exchange.getRequestURI().getPath();
                String body = null;
                try {
                    double lat = Double.parseDouble(query.get("lat"));
                    double lon = Double.parseDouble(query.get("lon"));
                    boolean bn = "bn".equals(query.get("lang"));
                    long now = System.currentTimeMillis() / 1000;
                    if (path.equals("/weather")) {
                        body = current(lat, lon, now, bn);
                    } else if (path.equals("/forecast")) {
                        body = forecast(lat, lon, now, bn);
                    }
                } catch (RuntimeException e) {
                    body = null;
                }
                byte[] bytes = (body == null ? "{\"error\":\"bad request\"}" : body).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                Exchanges.reply(exchange, body == null ? 400 : 200, bytes);
            }
        });
        server.start();
        return server;
    }

    /** Local solar hour (0..24) at the place for the given Unix time. */
    private static double solarHour(double lon, long time) {
        return (((time % 86400) / 3600.0 + lon / 15) % 24 + 24) % 24;
    }

    private static double temp(double lat, double lon, long time) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(time * 1000);
        double declination = 23.44 * Math.sin(2 * Math.PI * (utc.get(Calendar.DAY_OF_YEAR) - 81) / 365);
        double mean = 30 - 0.3 * Math.abs(lat - declination);
        return mean + 5 * Math.cos(2 * Math.PI * (solarHour(lon, time) - 14) / 24);
    }

    private static double humidity(double lon, long time) {
        return Math.round(65 + 25 * Math.cos(2 * Math.PI * (solarHour(lon, time) - 5) / 24));
    }

    /** The row of CONDITIONS for the place in the 3-hour slot of the given time. */
    private static String[] condition(double lat, double lon, long time) {
        double wave = 0.5 + 0.5 * Math.sin(lat * 3 + lon * 7 + (time / STEP) * 0.9);
        return CONDITIONS[wave > 0.85 ? 3 : wave > 0.6 ? 2 : wave > 0.35 ? 1 : 0];
    }

    private static String icon(String[] condition, double lon, long time) {
        double hour = solarHour(lon, time);
        return condition[1] + (hour >= 6 && hour < 18 ? "d" : "n");
    }

    private static String place(double lat, double lon) {
        return String.format(Locale.ENGLISH, "%.2f, %.2f", lat, lon);
    }

    private static String current(double lat, double lon, long now, boolean bn) {
        String[] c = condition(lat, lon, now);
        double t = temp(lat, lon, now);
        return String.format(Locale.ENGLISH, "{\"cityId\":0,\"updTime\":%d,\"descriptionLocal\":\"%s\",\"humidity\":%.1f,"
                        + "\"icon\":\"%s\",\"weatherId\":%s,\"temp\":%.1f,\"minTemp\":%.1f,\"maxTemp\":%.1f,"
                        + "\"cityName\":\"%s\",\"rain\":%.1f}",
                now, c[bn ? 2 : 3], humidity(lon, now), icon(c, lon, now), c[0], t, t - 3, t + 3,
                place(lat, lon), c[0].equals("500") ? 1.5 : 0.0);
    }

    private static String forecast(double lat, double lon, long now, boolean bn) {
        StringBuilder list = new StringBuilder();
        long first = (now / STEP + 1) * STEP;
        for (int i = 0; i < ITEMS; i++) {
            long time = first + (long) i * STEP;
            String[] c = condition(lat, lon, time);
            list.append(i == 0 ? "" : ",").append(String.format(Locale.ENGLISH,
                    "{\"time\":%d,\"icon\":\"%s\",\"weatherId\":%s,\"temp\":%.1f,\"humidity\":%.1f,\"minTemp\":0,"
                            + "\"maxTemp\":0,\"rain\":%.1f,\"dayId\":0,\"firstItem\":false}",
                    time, icon(c, lon, time), c[0], temp(lat, lon, time), humidity(lon, time),
                    c[0].equals("500") ? 1.5 : 0.0));
        }
        StringBuilder conditions = new StringBuilder();
        for (String[] c : CONDITIONS) {
            conditions.append(conditions.length() == 0 ? "" : ",")
                    .append("{\"id\":").append(c[0]).append(",\"txtLocal\":\"").append(c[bn ? 2 : 3]).append("\"}");
        }
        return String.format(Locale.ENGLISH, "{\"data\":{\"cityId\":0,\"updTime\":%d,\"cityName\":\"%s\",\"cached\":false,"
                + "\"list\":[%s]},\"conditions\":[%s]}", now, place(lat, lon), list, conditions);
    }
}
