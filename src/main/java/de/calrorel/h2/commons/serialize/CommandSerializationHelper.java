/*
 * Builds a Gson that writes gateway command messages with a fixed key order. The message adapter
 * writes gw_id, then security_token, then the commands array; it serializes the commands through
 * the context and rebuilds each one with com_type first. A second adapter writes the exact
 * NodeCommand type as five fixed fields. Both adapters only serialize, and Gson's JsonObject keeps
 * insertion order, so the order written here is the order in the output.
 */
package de.calrorel.h2.commons.serialize;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.calrorel.h2.api.commands.GatewayCommandMessage;
import de.calrorel.h2.api.commands.NodeCommand;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Helper class to serialize and deserialize a stream of JSON text into an object graph or vice versa.
 * 
 */

public class CommandSerializationHelper {

	public static Gson createGson() {
		GsonBuilder builder = createBuilder();
		
		return builder.create();
	}

	public static GsonBuilder createBuilder() {
		GsonBuilder builder = new GsonBuilder();
		
		// only serialize GatewayCommandMessage class
		
		builder.registerTypeAdapter(GatewayCommandMessage.class, new JsonSerializer<GatewayCommandMessage>() {

			@Override
			public JsonElement serialize(GatewayCommandMessage src, Type typeOfSrc,
					JsonSerializationContext context) {

				JsonObject obj = new JsonObject();
				
				// define order
				
				obj.addProperty("gw_id", src.getGw_id());
				obj.addProperty("security_token", src.getSecurity_token());
				
				// With a null command list, the "commands" key is left out entirely rather than
				// written as null.
				if (src.getCommands()!=null){
					
					// Serializing via the context applies whatever adapters are registered for the
					// element types.
					JsonArray cmdArrIn = context.serialize(src.getCommands()).getAsJsonArray(); // input array
					JsonArray cmdArrOut = new JsonArray(); // finally sorted array
					
					
					for (JsonElement e:cmdArrIn){
						// Elements that are not objects, such as nulls, are dropped from the
						// output array.
						if (!e.isJsonObject())
							continue;
						
						JsonObject o = e.getAsJsonObject();
						// Each command is copied into a new object so that com_type comes first;
						// if the command has no com_type, JsonObject.add stores a JSON null under
						// that key.
						JsonObject replacement = new JsonObject();
						
						// enforce order, put com_type first
						
						replacement.add("com_type", o.get("com_type"));
						
						// iterate JsonObject directly
						
						for (Map.Entry<String, JsonElement> entry : o.entrySet()){
							if (entry.getKey().equals("com_type"))
								continue;
							replacement.add(entry.getKey(), entry.getValue());
						}
						
						cmdArrOut.add(replacement);
					}
					
					obj.add("commands", cmdArrOut);
				}
				
				return obj;
			}
			
		});
		
		// only serialize NodeCommand (not subclasses)
		
		builder.registerTypeAdapter(NodeCommand.class, new JsonSerializer<NodeCommand>() {

			@Override
			public JsonElement serialize(NodeCommand src, Type typeOfSrc,
					JsonSerializationContext context) {
				
				// Fields of NodeCommand subclasses are not written here because the adapter is
				// bound to this exact class.
				JsonObject obj = new JsonObject();
				
				// define order
				
				obj.addProperty("com_type", src.getCom_type());
				obj.addProperty("node_id", src.getNode_id());
				obj.addProperty("node_type", src.getNode_type());
				obj.addProperty("node_version", src.getNode_version());
				obj.addProperty("protocol_version", src.getProtocol_version());

				return obj;
			}
			
		});
		return builder;
	}

}
