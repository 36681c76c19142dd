/*
 * Checks that an ExceptionResponse written with the app Gson makes checkException throw the same
 * exception type again, with its code, extra information and critical flag. A plain Response
 * passes without a throw.
 */
package de.calrorel.h2.commons.connect.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.calrorel.h2.api.exceptions.ExceptionCodes;
import de.calrorel.h2.api.exceptions.NotFoundException;
import de.calrorel.h2.commons.serialize.AppSerializationHelper;

import org.junit.Test;

public class ExceptionResponseTest {

	private final Gson gson = AppSerializationHelper.createGson();

	@Test
	public void theNamedExceptionIsThrownAgainAndResponsesPass() {
		NotFoundException sent = new NotFoundException(ExceptionCodes.RESOURCE_NOT_FOUND);
		// Both extra fields are set so the test can see that they survive the JSON trip.
		sent.withAdditionalInformation("node 7").withCritical();
		JsonObject out = gson.toJsonTree(new ExceptionResponse(3, sent)).getAsJsonObject();
		try {
			ExceptionResponse.checkException(out);
			fail();
		} catch (NotFoundException e) {
			assertEquals(ExceptionCodes.RESOURCE_NOT_FOUND, e.getCode());
			assertEquals("node 7", e.getAdditionalInformation());
			assertTrue(e.isCritical());
		}

		// A normal Response carries no exception, so nothing is thrown.
		ExceptionResponse.checkException(gson.toJsonTree(new Response(3, "ok")).getAsJsonObject());

		// exceptionType names the class to rebuild; a class that is not an exception must end in a
		// RuntimeException with this message.
		out.addProperty("exceptionType", "java.lang.String");
		try {
			ExceptionResponse.checkException(out);
			fail();
		} catch (RuntimeException e) {
			assertEquals("Cannot decode exception", e.getMessage());
		}
	}

}
