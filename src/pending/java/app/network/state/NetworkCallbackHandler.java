/*
 * Callback contract: dispatch receives a ContextResolver event and may throw the listed key and
 * cipher exceptions, while onPairChanged reports two int values.
 */
package app.network.state;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import events.ContextResolver;

public interface NetworkCallbackHandler {
    void dispatch(ContextResolver event) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException;
    void onPairChanged(int first, int second);
}
