package com.sydato.android.controller.urilauncher;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a gb://guide/{guideId}/... link; a path segment that is a number is the id of the module
 * before it.
 */
public class GuideUriParser {

    public static class ParseException extends Exception {
        ParseException(String url) {
            super("not a guide link: " + url);
        }
    }

    private final String url;

    public GuideUriParser(String url, Context context) {
        this.url = url;
    }

    public GuideUri parse() throws ParseException {
        Uri uri = url != null ? Uri.parse(url) : null;
        if (uri == null || !"gb".equals(uri.getScheme()) || !"guide".equals(uri.getHost())
                || uri.getPathSegments().isEmpty()) {
            throw new ParseException(url);
        }
        List<String> segments = uri.getPathSegments();
        long guideId;
        try {
            guideId = Long.parseLong(segments.get(0));
        } catch (NumberFormatException e) {
            throw new ParseException(url);
        }
        List<GuideUri.Module> modules = new ArrayList<>();
        for (int i = 1; i < segments.size(); i++) {
            long id = 0;
            if (i + 1 < segments.size() && segments.get(i + 1).matches("\\d+")) {
                id = Long.parseLong(segments.get(i + 1));
            }
            modules.add(new GuideUri.Module(segments.get(i), id));
            if (id != 0) {
                i++;
            }
        }
        return new GuideUri(uri, guideId, modules.toArray(new GuideUri.Module[modules.size()]));
    }
}
