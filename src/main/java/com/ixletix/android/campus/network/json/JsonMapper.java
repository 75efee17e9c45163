package com.ixletix.android.campus.network.json;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.MismatchedInputException;
import com.ixletix.android.campus.util.CampusLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One shared Jackson mapper for the whole app. Unknown JSON properties are ignored, so fields
 * added on the server do not break parsing.
 */
public final class JsonMapper {

    private static final String TAG = JsonMapper.class.getSimpleName();

    // ObjectMapper is thread-safe once configured.
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonMapper() {
    }

    public static ObjectMapper get() {
        return MAPPER;
    }

    /**
     * @return the parsed object, or null for empty input or on any parse error (logged)
     */
    public static <T> T object(String json, TypeReference<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            CampusLogger.logE(TAG, "Cannot parse JSON: " + e.getMessage());
            return null;
        }
    }

    public static <T> T objectOrThrow(String json, TypeReference<T> type)
            throws JsonParseException, JsonMappingException, IOException {
        return MAPPER.readValue(json, type);
    }

    /**
     * @return the JSON text of the object, or null when it cannot be serialized (logged)
     */
    public static String string(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            CampusLogger.logE(TAG, "Cannot serialize object: " + e.getMessage());
            return null;
        }
    }

    /**
     * Converts any value (boolean, String, list, bean...) into a JSON tree.
     */
    public static JsonNode getNodeFromObject(Object object) {
        return MAPPER.valueToTree(object);
    }

    public static JsonNode getNodeFromJsonString(String json) throws IOException {
        return MAPPER.readTree(json);
    }

    /**
     * Reads a JSON array node as a list.
     *
     * @return null for a null or JSON null node
     * @throws JsonProcessingException when the node is not an array or an element does not map
     *                                 to {@code clazz}
     */
    public static <T> List<T> getListFromNode(JsonNode node, Class<T> clazz) throws JsonProcessingException {
        if (node == null || node.isNull() || node.isMissingNode()) {
            return null;
        }
        if (!node.isArray()) {
            throw MismatchedInputException.from(null, List.class,
                    "Expected a JSON array but got " + node.getNodeType());
        }
        List<T> result = new ArrayList<>(node.size());
        for (JsonNode element : node) {
            result.add(MAPPER.treeToValue(element, clazz));
        }
        return result;
    }
}
