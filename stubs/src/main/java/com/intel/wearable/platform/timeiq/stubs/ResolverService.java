// Stands in for the SDK's cloud server: its resolver, over the named places in places.json.
package com.intel.wearable.platform.timeiq.stubs;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.FlowType;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.ResolvedPlaceV1;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.ResolvedResultType;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.ResultStatus;
import com.intel.wearable.platform.timeiq.resolver.requests.ResolveRequestV1;
import com.intel.wearable.platform.timeiq.resolver.responses.ResolveResponseV1;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A place matches when every word of the expression starts a word of its name or address (PHONE:
 * when the digits of the numbers agree, DETAILS: when the expression is its id). Matches come
 * nearest the request's centre first: exactly one is a definite result, several are plausible ones
 * (at most maxNumberOfResults of them), none is an empty OK answer.
 */
class ResolverService {

    private static final String PROVIDER_NAME = "stubs";
    private static final int MIN_PHONE_DIGITS = 7;

    private final List<Map<String, Object>> m_places;

    @SuppressWarnings("unchecked")
    ResolverService() {
        try (InputStream in = ResolverService.class.getResourceAsStream("/places.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Map<String, Object> data = CloudServerStub.GSON.fromJson(reader, CloudServerStub.MAP_TYPE);
            m_places = (List<Map<String, Object>>) data.get("places");
        } catch (IOException e) {
            throw new IllegalStateException("places.json cannot be read", e);
        }
    }

    String resolve(Map<String, Object> map) {
        ResolveRequestV1 request = new ResolveRequestV1();
        request.initObjectFromMap(map);
        final ResolveResponseV1 response = new ResolveResponseV1(request.getRequestId(), ResultStatus.OK);
        if (empty(request.getUserId())) {
            response.setStatus(ResultStatus.ERR_USER_ID_EMPTY);
        } else {
            List<ResolvedPlaceV1> matches = search(request);
            Short max = request.getMaxNumberOfResults();
            if (matches.size() == 1) {
                matches.get(0).setScore(1.0);
                response.getDefiniteResult().addAll(matches);
            } else {
                // several matches stay plausible even when fewer are asked for
                response.getPlausibleResults().addAll(max != null && max > 0 && matches.size() > max ? matches.subList(0, max) : matches);
            }
        }
        return CloudServerStub.GSON.toJson(response.objectToMap());
    }

    private List<ResolvedPlaceV1> search(ResolveRequestV1 request) {
        String expression = request.getExpression() == null ? "" : request.getExpression().trim();
        FlowType flowType = request.getFlowType();
        List<ResolvedPlaceV1> matches = new ArrayList<>();
        for (Map<String, Object> place : m_places) {
            boolean match;
            if (flowType == FlowType.PHONE) {
                match = samePhone(expression, (String) place.get("phone"));
            } else if (flowType == FlowType.DETAILS) {
                match = expression.equals(place.get("id"));
            } else {
                match = wordsMatch(expression, place.get("name") + " " + place.get("address"));
            }
            if (match) {
                matches.add(toResult(place, flowType == FlowType.PHONE ? ResolvedResultType.PHONE : ResolvedResultType.POI_LOCATION));
            }
        }
        final TSOCoordinate centre = request.getCenterLatLong();
        if (centre != null) {
            Collections.sort(matches, new Comparator<ResolvedPlaceV1>() {
                @Override
                public int compare(ResolvedPlaceV1 a, ResolvedPlaceV1 b) {
                    return Double.compare(RouteService.haversineMeters(centre, a.getLocation()), RouteService.haversineMeters(centre, b.getLocation()));
                }
            });
        }
        for (ResolvedPlaceV1 result : matches) {
            // nearer is likelier: 1 at the centre, 0.5 at 1 km
            result.setScore(centre == null ? 0.5 : 1 / (1 + RouteService.haversineMeters(centre, result.getLocation()) / 1000));
        }
        return matches;
    }

    private static ResolvedPlaceV1 toResult(Map<String, Object> place, ResolvedResultType type) {
        ResolvedPlaceV1 result = new ResolvedPlaceV1();
        result.setResultName((String) place.get("name"));
        result.setResultAddress((String) place.get("address"));
        result.setProviderName(PROVIDER_NAME);
        result.setLocation(new TSOCoordinate(((Number) place.get("latitude")).doubleValue(), ((Number) place.get("longitude")).doubleValue()));
        result.setLocationType(type);
        result.setLocationID((String) place.get("id"));
        result.setDetailsID((String) place.get("id"));
        result.setPhoneNumber((String) place.get("phone"));
        return result;
    }

    private static boolean wordsMatch(String expression, String text) {
        String[] queryWords = words(expression);
        String[] textWords = words(text);
        if (queryWords.length == 0) {
            return false;
        }
        for (String queryWord : queryWords) {
            boolean found = false;
            for (String textWord : textWords) {
                found |= textWord.startsWith(queryWord);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static String[] words(String text) {
        String trimmed = text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
        return trimmed.isEmpty() ? new String[0] : trimmed.split(" ");
    }

    /** Equal digits, or one number ends with the other (a number written with or without its country code). */
    private static boolean samePhone(String a, String b) {
        String da = a == null ? "" : a.replaceAll("\\D", "");
        String db = b == null ? "" : b.replaceAll("\\D", "");
        if (Math.min(da.length(), db.length()) < MIN_PHONE_DIGITS) {
            return false;
        }
        return da.endsWith(db) || db.endsWith(da);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
