package app.push.token;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Server failures of a token request become the SDK's push error codes: both "not found" codes
 * mean the token is missing (105), anything else is a failed request (104).
 */
public class PushErrorMapperTest {
    @Test
    public void notFoundCodesOfBothApisMeanNoToken() {
        assertEquals(105, PushErrorMapper.toPushErrorCode(40401));
        assertEquals(105, PushErrorMapper.toPushErrorCode(404000));
        assertEquals(104, PushErrorMapper.toPushErrorCode(-4));
        assertEquals(104, PushErrorMapper.toPushErrorCode(40400));
    }
}
