/*
 * Builds and hands out one shared Gson that maps fields to snake_case names, writes nulls
 * explicitly, skips HTML escaping and stores dates as epoch milliseconds. JsonObjectWrapper and
 * org.json JSONObject values are read from Gson's tree. The public constructor does the setup and
 * stores the result in the static field as a side effect, so each direct construction replaces the
 * shared instance. getInstance runs the constructor once, through double-checked locking on the
 * class. Fields marked with the nested JsonExclude annotation are skipped when writing and when
 * reading.
 */
package com.brareno.base.manager;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.brareno.base.util.PPLogger;
import com.brareno.core.internal.model.JsonObjectWrapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Type;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage gson which is going to used in the whole sdk.
 */
public final class PPGsonManager {
	protected static PPLogger logger = PPLoggerManager.getLogger(PPGsonManager.class);
	/**
	 * Gson instance
	 */
	private static volatile Gson gson;

	/**
	 * Constructor
	 */
	public PPGsonManager() {
		GsonBuilder builder = new GsonBuilder();
		builder.serializeNulls();
		// A Java field such as userName is read and written as "user_name".
		builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		builder.disableHtmlEscaping();
		builder.disableInnerClassSerialization();
		// JsonExclusionStrategy is a non-static inner class, so it can only be created here, where
		// an enclosing instance exists. With null as the type to skip, shouldSkipClass matches no
		// real class and only the field annotation excludes anything.
		builder.setExclusionStrategies(new JsonExclusionStrategy(null));
		builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {

			@Override
			public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
				// Expects a numeric primitive such as 1500000000000. A JSON object or array, or a
				// non-numeric string, throws instead of producing a Date.
				return new Date(json.getAsJsonPrimitive().getAsLong());
			}
		});
		builder.registerTypeAdapter(Date.class, new JsonSerializer<Date>() {

			@Override
			public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
				// Writes the Date as its epoch milliseconds, the same number the deserializer
				// above reads back.
				return new JsonPrimitive((date.getTime()));
			}
		});
		builder.registerTypeAdapter(JsonObjectWrapper.class, new JsonDeserializer<JsonObjectWrapper>() {
			@Override
			public JsonObjectWrapper deserialize(JsonElement jsonElement, Type type,
					JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
				JsonObjectWrapper wrapper = new JsonObjectWrapper();
				try {
					// When the element is not an object, for example an array or a number,
					// getAsJsonObject throws. The catch below returns a wrapper holding null, so
					// the surrounding document still parses.
					wrapper.setJsonObject(jsonElement.getAsJsonObject());
				} catch (Throwable t) {
					wrapper.setJsonObject(null);
				}
				return wrapper;
			}
		});
		builder.registerTypeAdapter(JSONObject.class, new JsonDeserializer<JSONObject>() {
			@Override
			public JSONObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
				try {
					// Gson's tree and org.json are separate models, so the element is printed back
					// to JSON text and parsed again.
					return new JSONObject(json.toString());
				} catch (JSONException e) {
					// Wrapping the JSONException lets Gson report it like any other parse failure.
					throw new JsonParseException(e);
				}
			}
		});

		gson = builder.create();
	}


	/**
	 * Get gson instance. Instantiate it if it is not.
	 * @return Gson instance
	 */
	public static Gson getInstance() {
		// This first check runs without the lock, so a call made after creation does not block.
		if (gson == null) {
			logger.d("Gson will be created.");

			synchronized (PPGsonManager.class) {
				// Checked again under the lock so that two threads that both saw null create only
				// one instance.
				if (gson == null) {
					// The instance is discarded, because the constructor has already stored the
					// built Gson in the static field.
					@SuppressWarnings("unused")
					PPGsonManager instance = new PPGsonManager();
				}
			}
		}

		return gson;
	}

	/**
	 * JSON exclusion strategy
	 */
	public class JsonExclusionStrategy implements ExclusionStrategy {
		private final Class<?> typeToSkip;

		/**
		 * Constructor
		 * @param typeToSkip Type to skip
		 */
		public JsonExclusionStrategy(Class<?> typeToSkip) {
			this.typeToSkip = typeToSkip;
		}

		/* (non-Javadoc)
		 * @see com.google.gson.ExclusionStrategy#shouldSkipClass(java.lang.Class)
		 */
		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			// Compares by identity, so subclasses of typeToSkip are not skipped.
			return (clazz == typeToSkip);
		}

		/* (non-Javadoc)
		 * @see com.google.gson.ExclusionStrategy#shouldSkipField(com.google.gson.FieldAttributes)
		 */
		@Override
		public boolean shouldSkipField(FieldAttributes f) {
			// The lookup works only because JsonExclude is retained at runtime and targets fields.
			return (f.getAnnotation(JsonExclude.class) != null);
		}
	}

	/**
	 * Json Exclude
	 *
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface JsonExclude {

	}

}
