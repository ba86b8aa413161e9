// Local replacement of the Wikipedia extract service (MediaWiki query API, prop=extracts, formatversion=2)
// that WikiContent calls through the string resource wiki_api. It answers from a small article store by
// the requested title (underscores read as spaces, as MediaWiki normalizes them); an unknown title comes
// back as a missing page. A test starts it on its port (8932).
package com.talmelio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class WikiServer {

    /** The article store: title, then the introduction served as its extract. */
    private static final String[][] ARTICLES = {
            {"প্রজাতন্ত্র দিবস (ভারত)", "প্রজাতন্ত্র দিবস ভারতের একটি জাতীয় ছুটির দিন। ১৯৫০ সালের ২৬ জানুয়ারি ভারতের সংবিধান কার্যকর হয় এবং দেশটি প্রজাতন্ত্র হয়; দিনটি প্রতি বছর পালিত হয়।"},
            {"স্বাধীনতা দিবস (ভারত)", "স্বাধীনতা দিবস প্রতি বছর ১৫ আগস্ট পালিত হয়। ১৯৪৭ সালের এই দিনে ভারত ব্রিটিশ শাসন থেকে স্বাধীন হয়।"},
            {"সুভাষচন্দ্র বসু", "সুভাষচন্দ্র বসু (১৮৯৭–১৯৪৫) ভারতের স্বাধীনতা আন্দোলনের নেতা, নেতাজি নামে পরিচিত। তিনি আজাদ হিন্দ ফৌজের নেতৃত্ব দেন।"},
            {"স্বামী বিবেকানন্দ", "স্বামী বিবেকানন্দ (১৮৬৩–১৯০২) রামকৃষ্ণ পরমহংসের শিষ্য ও সন্ন্যাসী। তাঁর জন্মদিন ১২ জানুয়ারি জাতীয় যুব দিবস হিসেবে পালিত হয়।"},
            {"রবীন্দ্রনাথ ঠাকুর", "রবীন্দ্রনাথ ঠাকুর (১৮৬১–১৯৪১) বাঙালি কবি, লেখক ও সুরকার। ১৯১৩ সালে তিনি সাহিত্যে নোবেল পুরস্কার পান।"},
            {"দুর্গাপূজা", "দুর্গাপূজা দেবী দুর্গার আরাধনার উৎসব, আশ্বিন মাসে কয়েক দিন ধরে পালিত হয়। বাংলায় এটি বছরের সবচেয়ে বড় উৎসব।"},
    };

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/w/api.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The whole titles value is one title here, while MediaWiki splits it at "|" into
                // several pages.
                String title = Exchanges.parameters(exchange.getRequestURI().getRawQuery()).get("titles");
                title = title == null ? "" : title.replace('_', ' ').trim();
                String page = "{\"ns\":0,\"title\":\"" + escape(title) + "\",\"missing\":true}";
                for (int i = 0; i < ARTICLES.length; i++) {
                    // Titles match in any letter case here, whereas MediaWiki treats case as
                    // significant except for the first letter.
                    if (ARTICLES[i][0].equalsIgnoreCase(title)) {
                        page = "{\"pageid\":" + (i + 1) + ",\"ns\":0,\"title\":\"" + escape(ARTICLES[i][0])
                                + "\",\"extract\":\"" + escape(ARTICLES[i][1]) + "\"}";
                    }
                }
                // Other query parameters such as prop are ignored here, while MediaWiki shapes its
                // answer by them.
                byte[] bytes = ("{\"batchcomplete\":true,\"query\":{\"pages\":[" + page + "]}}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                Exchanges.reply(exchange, 200, bytes);
            }
        });
        server.start();
        return server;
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }
}
