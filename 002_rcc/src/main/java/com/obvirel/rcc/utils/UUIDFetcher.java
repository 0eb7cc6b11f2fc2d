/*
 * Resolves player names to UUIDs with one HTTP POST. call sends the names as a JSON array and
 * parses the JSON array of profiles that comes back. Each requested name that matches a profile's
 * name, ignoring case, is then mapped to that profile's id.
 */
package com.obvirel.rcc.utils;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

// Looks up the UUIDs of player names through Mojang's profile service (or the address in rcc.profiles-url).
public class UUIDFetcher implements Callable<Map<String, UUID>> {

	private List<String> names;
	
	public UUIDFetcher(List<String> names) {
		this.names = names;
	}
	
	@Override
	public Map<String, UUID> call() throws Exception {
		// The system property rcc.profiles-url, when set, replaces the default lookup address.
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("rcc.profiles-url", "https://api.mojang.com/profiles/minecraft")).openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		try{
			out.write(JSONArray.toJSONString(names).getBytes("UTF-8"));
		}finally{
			out.close();
		}
		// A reply that is not a JSON array fails in parse or in the cast, and call throws that on
		// to its caller.
		JSONArray profiles = (JSONArray) new JSONParser().parse(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		Map<String, UUID> uuids = new HashMap<String, UUID>();
		for(Object o : profiles) {
			JSONObject profile = (JSONObject) o;
			String id = (String) profile.get("id");
			// The id arrives as 32 hex digits without dashes, so it is cut 8-4-4-4-12 and rejoined
			// with dashes for UUID.fromString. The key keeps the caller's spelling of the name,
			// not the profile's.
			for(String name : names)
				if(name.equalsIgnoreCase((String) profile.get("name")))
					uuids.put(name, UUID.fromString(id.substring(0, 8) + "-" + id.substring(8, 12) + "-" + id.substring(12, 16) + "-" + id.substring(16, 20) + "-" + id.substring(20)));
		}
		// Names with no matching profile are absent, so an empty map means none were found.
		return uuids;
	}
}
