package com.google.android.gms.internal.ads;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a Play services internal (not served here): the owner that l11 reports one keyed
 * request's response to. Its reports are kept in order.
 */
public class m11 {
    /** A request; d travels with its report. */
    public static class Request {
        public final Object d;

        public Request(Object d) {
            this.d = d;
        }
    }

    /** Builds a report from what l11 hands over. */
    public static class Reports {
        public List<Object> d(Object context, Request request, boolean flag, String key, String response, Object extra) {
            return Arrays.asList(context, request, flag, key, response, extra);
        }
    }

    /** Receives the reports. */
    public static class Sink {
        public final List<Object> received = new ArrayList<>();

        public void a(Object report) {
            received.add(report);
        }
    }

    private final Object context;
    private final Request request;
    private final Reports reports = new Reports();
    private final Sink sink = new Sink();

    public m11(Object context, Request request) {
        this.context = context;
        this.request = request;
    }

    static Sink f(m11 owner) {
        return owner.sink;
    }

    static Reports o(m11 owner) {
        return owner.reports;
    }

    static Object e(m11 owner) {
        return owner.context;
    }

    static Request c(m11 owner) {
        return owner.request;
    }
}
