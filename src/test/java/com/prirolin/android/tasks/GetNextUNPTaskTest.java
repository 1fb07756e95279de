/*
 * Checks how GetNextUNPTask.convertResponse turns a Gson-parsed GetNextUNPResponse into an
 * ApiResult. The task is never run, and its constructor gets null for both arguments since only
 * the conversion is exercised. Code 0 counts as success and carries the unp; any other code counts
 * as failure and carries the message.
 */
package com.prirolin.android.tasks;

import com.google.gson.Gson;
import com.prirolin.android.models.ApiResult;
import com.prirolin.android.retrofit.models.GetNextUNPResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GetNextUNPTaskTest {

    private ApiResult<GetNextUNPResponse> convert(String json) {
        return new GetNextUNPTask(null, null)
                .convertResponse(new Gson().fromJson(json, GetNextUNPResponse.class));
    }

    @Test
    public void codeZeroCarriesTheUnpAndOtherCodesTheMessage() {
        ApiResult<GetNextUNPResponse> ok = convert("{\"code\":0,\"unp\":42}");
        assertTrue(ok.isSuccess());
        assertEquals(42, ok.getObject().getUnp());

        ApiResult<GetNextUNPResponse> failed = convert("{\"code\":3,\"message\":\"Няма УНП\"}");
        assertFalse(failed.isSuccess());
        assertEquals("Няма УНП", failed.getMsg());
        // A failure without a message gives an empty string, not null.
        assertEquals("", convert("{\"code\":3}").getMsg());
    }
}
