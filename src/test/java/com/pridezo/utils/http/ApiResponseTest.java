/*
 * Checks how ApiResponse sorts HTTP statuses into ApiFailureKind and how errorSummary builds one
 * line from a JSON error body or from raw text. Also checks the helpers that read the body's
 * "data" field, and what they do with the wrong shape or a non-JSON body.
 */
package com.pridezo.utils.http;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ApiResponseTest {
    private static ApiFailureKind kind(int status) {
        // The body is empty because classification depends on the status alone.
        return new ApiResponse(status, "").failureKind();
    }

    @Test
    void statusesAreClassifiedWith401And429BeforeTheServerRangeAndEverythingElseAsClientError() {
        assertEquals(ApiFailureKind.OK, kind(200));
        assertEquals(ApiFailureKind.OK, kind(299));
        // 401 and 429 get their own kinds, while both 500 and 503 fall in the server range.
        assertEquals(ApiFailureKind.UNAUTHORIZED, kind(401));
        assertEquals(ApiFailureKind.RATE_LIMITED, kind(429));
        assertEquals(ApiFailureKind.SERVER_ERROR, kind(500));
        assertEquals(ApiFailureKind.SERVER_ERROR, kind(503));
        // Statuses 0, 1xx, 3xx and the other 4xx all count as CLIENT_ERROR and none as success, so
        // only 2xx is OK.
        for (int status : new int[] {0, 199, 300, 304, 400, 403, 404, 409, 499}) {
            assertEquals(ApiFailureKind.CLIENT_ERROR, kind(status), "status " + status);
            assertFalse(new ApiResponse(status, "").isSuccess(), "status " + status);
        }
        // TRANSPORT is only for calls that got no response at all.
        for (int status = 0; status < 1000; status++) assertTrue(kind(status) != ApiFailureKind.TRANSPORT);
    }

    @Test
    void errorSummaryLeadsWithTheStatusThenCodeAndMessage() {
        // The summary reads "status code: message".
        assertEquals("400 BAD: x", new ApiResponse(400, "{\"code\":\"BAD\",\"message\":\"x\"}").errorSummary());
        // A message array is joined with "; ".
        assertEquals("400 BAD: a; b", new ApiResponse(400, "{\"code\":\"BAD\",\"message\":[\"a\",\"b\"]}").errorSummary());
        // Without a code, the status is followed directly by ": message".
        assertEquals("422: only message", new ApiResponse(422, "{\"message\":\"only message\"}").errorSummary());
        // A code without a message shows no raw body; a non-string list element drops the message.
        assertEquals("400 BAD", new ApiResponse(400, "{\"code\":\"BAD\"}").errorSummary());
        // One non-string element in the message array drops the whole message, leaving "400 BAD".
        assertEquals("400 BAD", new ApiResponse(400, "{\"code\":\"BAD\",\"message\":[\"a\",{}]}").errorSummary());
        assertEquals("404 NF", new ApiResponse(404, "{\"code\":\"NF\",\"message\":null}").errorSummary());
    }

    @Test
    void errorSummaryFallsBackToTheRawBodyTruncatedTo500Characters() {
        // The raw body is trimmed of surrounding whitespace before it is shown.
        assertEquals("502: <h1>Bad gateway</h1>", new ApiResponse(502, "  <h1>Bad gateway</h1>\n").errorSummary());
        String page = "x".repeat(800);
        String summary = new ApiResponse(500, page).errorSummary();
        // An 800-character body is cut to its first 500 characters, followed by "…".
        assertEquals("500: " + "x".repeat(500) + "…", summary);
        // A blank or null body leaves the status alone.
        assertEquals("500", new ApiResponse(500, "   ").errorSummary());
        assertEquals("500", new ApiResponse(500, null).errorSummary());
        // A JSON body without code or message is shown raw as well.
        assertEquals("400: {\"error\":1}", new ApiResponse(400, "{\"error\":1}").errorSummary());
    }

    @Test
    void dataHelpersReturnNullForTheWrongShapeButThrowOnANonJsonBody() {
        // dataObject and dataArray each return null when "data" has the other shape.
        ApiResponse array = new ApiResponse(200, "{\"data\":[1,2]}");
        assertNull(array.dataObject());
        assertEquals(2, array.dataArray().size());
        ApiResponse object = new ApiResponse(200, "{\"data\":{\"a\":1}}");
        assertNull(object.dataArray());
        assertEquals(1, object.dataObject().get("a").getAsInt());
        // dataElement returns null for an absent "data" but JsonNull for an explicit null, and
        // dataObject gives null for the latter.
        assertNull(new ApiResponse(200, "{}").dataElement());
        assertTrue(new ApiResponse(200, "{\"data\":null}").dataElement().isJsonNull());
        assertNull(new ApiResponse(200, "{\"data\":null}").dataObject());
        ApiResponse html = new ApiResponse(200, "<html>");
        // A non-JSON body makes the data helpers throw, while errorCode and errorMessage just
        // return null.
        assertThrows(RuntimeException.class, html::dataObject);
        assertNull(html.errorCode());
        assertNull(html.errorMessage());
    }
}
