/*
 * Client for a cloud simulation service's REST API: it uploads a model file, starts, stops and
 * lists runs, and fetches option lists and result metadata. Each API call is built by
 * getRequestBuilder, which targets the provider base URI plus /api/v1/ and the route and adds the
 * api-key header. The call is sent on the one shared HttpClient, blocks on the returned future and
 * passes through validateStatus before the body is parsed with json-simple. Uploading takes two
 * calls in order: getUploadLocation returns the URL that uploadFile then PUTs the file to, and
 * startSim takes a folder name as getUploadLocation does.
 */
package eltabex.gui.actions;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import eltabex.Intl;
import eltabex.PyroPrefs;
import eltabex.gui.CloudFDSDlg;

public class CloudFDSUtil {

	/**
	 * One client serves all requests. It prefers HTTP/2 and stops trying to connect after 20
	 * seconds, while each request sets its own two-minute timeout.
	 */
	private static final HttpClient HTTP_CLIENT
			= HttpClient.newBuilder()
				.version(HttpClient.Version.HTTP_2)
				.connectTimeout(Duration.ofSeconds(20))
				.build();

    private static final Logger LOGGER = Logger.getLogger(CloudFDSUtil.class.getName());
    public static final String API_VERSION = "v1";

    public enum CLOUD_PROVIDERS {
        /**
         * The base URI is read once, when the enum initializes, from the eltabex.cloudfds.uri
         * system property, falling back to the built-in default; setting the property later has no
         * effect.
         */
        CFD_FEA("CFD FEA", System.getProperty("eltabex.cloudfds.uri", "https://cloud.cfdfeaservice.it"));
        public final String name;
        public final String URI;

        CLOUD_PROVIDERS (String serviceName, String URI) {
            this.name = serviceName;
            this.URI = URI;
        }

        /**
         * Returns the display name rather than the constant name, so anything that renders the
         * constant shows the service name.
         */
        @Override
        public String toString() {
            return this.name;
        }
    }

	/**
	 * Run states are keyed by the numeric codes the service reports. The declaration order does
	 * not follow the codes, and lookups go through getStatusFromCode by code, not by ordinal.
	 */
	public enum FDS_FEA_STATUS {
		COMPLETED(10),
		ERROR(60),
		PENDING(20),
		RUNNING(30),
		STOPPING(40),
		STOPPED(50);

		public final int code;
		FDS_FEA_STATUS (int code) { this.code = code; }
	}

	/**
	 * Linear scan for the constant whose code matches, e.g. 30 gives RUNNING and 60 gives ERROR;
	 * the int codes widen to long for the comparison.
	 */
	public static FDS_FEA_STATUS getStatusFromCode(long code) {
		for (FDS_FEA_STATUS status : FDS_FEA_STATUS.values()) {
			if (status.code == code) return status;
		}
		// An unknown code trips this assert only when assertions are enabled; otherwise callers
		// receive null.
		assert false;
		return null;
	}

    /**
     * Makes the remote folder name distinct per call by appending the current epoch milliseconds,
     * e.g. model.fds becomes model.fds_ followed by the millisecond count.
     */
    public static String getFolderName(File outfile) {
		return outfile.getName() + "_"
				+ System.currentTimeMillis();
	}


	// ------------ Upload Process ------------

	public static String getUploadLocation(File outfile, String CFDFEAFolder, CloudFDSDlg.CFD_FEA_Params params)
            throws HttpException, ExecutionException, InterruptedException, ParseException {

        // The fields are nested under a data key, as
        // {"data":{"dirname":...,"basename":...,"contentType":"application/octet-stream"}}, and
        // the local file name becomes the remote base name.
        JSONObject data = new JSONObject();
        data.put("dirname", CFDFEAFolder);
        data.put("basename", outfile.getName());
        data.put("contentType", "application/octet-stream");
        JSONObject payload = new JSONObject();
        payload.put("data", data);
        String jsonString = payload.toString();

        HttpRequest request = getRequestBuilder(params.apiKey, "storage/upload/url")
                .POST(HttpRequest.BodyPublishers.ofString(jsonString))
                .build();
		// sendAsync followed by get blocks this thread until the reply arrives, and a transport
		// failure surfaces as ExecutionException rather than IOException.
		HttpResponse<String> response = HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString()).get();
        validateStatus(response, 200);
        // The url field of the reply is the address that uploadFile later PUTs the file to.
        return parseObject(response).get("url").toString();
    }

    /**
     * uploadUrl is the full upload URL returned by getUploadLocation, and this request carries no
     * api-key header.
     */
    public static void uploadFile(String uploadUrl, File outFile) throws IOException, ExecutionException, InterruptedException {

        // The file is streamed from disk as the PUT body; BodyPublishers.ofFile throws
        // FileNotFoundException here if the file does not exist.
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(uploadUrl))
                .PUT(HttpRequest.BodyPublishers.ofFile(outFile.toPath()))
				.timeout(Duration.ofMinutes(2))
                .header("Content-Type", "application/octet-stream")
                .build();

		HttpResponse<String> response = HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString()).get();

		validateStatus(response, 200);
    }

    /**
     * Takes the API key from preferences rather than from params and asks for the download URL of
     * the stored item with this numeric id. The whole parsed object is returned, and the caller
     * picks the fields it needs.
     */
    public static JSONObject getDownloadMetadata(long id) throws IOException, ParseException, ExecutionException, InterruptedException {
        String apiKey = PyroPrefs.getString(PyroPrefs.FDSFEA_ApiKey);
        HttpRequest request = getRequestBuilder(apiKey, String.format("storage/%d/download/url", id))
                .GET()
                .build();
        HttpResponse<String> response = HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString()).get();
        validateStatus(response, 200);
		return parseObject(response);
    }

    public static JSONObject getSimulationResults(String folderName) throws IOException, ParseException, ExecutionException, InterruptedException {
        String apiKey = PyroPrefs.getString(PyroPrefs.FDSFEA_ApiKey);
        JSONObject data = new JSONObject();
        JSONObject payload = new JSONObject();
        // The path is the folder name, a backslash, then FDS.tar.gz, e.g.
        // model.fds_123\FDS.tar.gz.
        data.put("path", folderName + "\\FDS.tar.gz");
        payload.put("data", data);
        String jsonString = payload.toJSONString();

        HttpRequest request = getRequestBuilder(apiKey, "storage/view")
                .POST(HttpRequest.BodyPublishers.ofString(jsonString))
                .build();
        HttpResponse<String> response = HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString()).get();
        validateStatus(response, 200);
        return parseObject(response);
    }


    // ----------- Sim submission -----------

	private static CompletableFuture<HttpResponse<String>> getCPUOptions() {
        // Returns the pending request without waiting, so getSimOptions can run it alongside the
        // memory request.
        String apiKey = PyroPrefs.getString(PyroPrefs.FDSFEA_ApiKey);
        HttpRequest request = getRequestBuilder(apiKey, "simulation/cpu")
                .GET()
                .build();
        return HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString());
    }

    private static CompletableFuture<HttpResponse<String>> getMemOptions() {
        String apiKey = PyroPrefs.getString(PyroPrefs.FDSFEA_ApiKey);
        HttpRequest request = getRequestBuilder(apiKey, "simulation/ram")
                .GET()
                .build();
        return HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString());
    }

    public static SimOptions getSimOptions() {
        CompletableFuture<HttpResponse<String>> cpu = getCPUOptions();
        CompletableFuture<HttpResponse<String>> mem = getMemOptions();

        // Both requests are started before either is awaited, so they run in parallel.
        // allOf(...).join() throws an unchecked CompletionException if either request completes
        // exceptionally, before the catch blocks below are reached.
        CompletableFuture.allOf(cpu, mem).join();

		ArrayList<Integer> cpuArray = new ArrayList<>();
		ArrayList<String> memArray = new ArrayList<>();

        try {
            // Each list is filled in its own try block, so a failed CPU request or a bad reply
            // leaves only that list empty and the RAM list can still fill.
            HttpResponse<String> cpuResponse = cpu.get();
            validateStatus(cpuResponse, 200);
			JSONArray jArray = parseArray(cpuResponse);
			// json-simple yields JSON integers as Long, so CPU counts are narrowed to int through
			// Number, while RAM options are kept as the strings the server sends.
			jArray.forEach(obj -> cpuArray.add(((Number) obj).intValue()));
        } catch (ExecutionException | InterruptedException | HttpException | ParseException e) {
            // on failure the CPU options stay empty
        }

        try {
            HttpResponse<String> memResponse = mem.get();
            validateStatus(memResponse, 200);
            JSONArray jArray = parseArray(memResponse);
            jArray.forEach(obj -> memArray.add((String) obj));
        } catch (ExecutionException | InterruptedException | HttpException | ParseException e) {
            // on failure the RAM options stay empty
        }

        return new SimOptions(cpuArray, memArray);
    }

    /**
     * Fetches one simulation's record by id without blocking, and hands the future to the caller
     * to wait on.
     */
    private static CompletableFuture<HttpResponse<String>> getSimulationData(CloudFDSDlg.CFD_FEA_Params params, int id) {
        HttpRequest request = getRequestBuilder(params.apiKey, String.format("simulation/%d", id))
                .GET()
                .build();

        return HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString());
    }

    public static int startSim(String CFDFEAFolder, CloudFDSDlg.CFD_FEA_Params params) throws ExecutionException, InterruptedException, HttpException {

        // Unlike the upload request, these fields go at the top level of the body, not under a
        // data key.
        JSONObject data = new JSONObject();
		// The core count is sent as a string, e.g. 8 becomes "8".
		data.put("cpu", String.valueOf(params.numCores));
		data.put("ram", params.ramOpt);
		data.put("folder", CFDFEAFolder);
		data.put("script", params.version.value);
		// Identifies the client as eltabex_ followed by a fixed dotted number with its dots turned
		// into dashes.
		data.put("source", "eltabex_" + "2024.2.1120".replace(".", "-"));

        String jsonString = data.toJSONString();

		HttpRequest request = getRequestBuilder(params.apiKey, "simulation")
                .POST(HttpRequest.BodyPublishers.ofString(jsonString))
                .build();

        HttpResponse<String> response = HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString()).get();
        // Built before the status check but thrown only on a non-200 reply. The message holds the
        // status code, with the response body and the request sent.
        validateStatus(response, 200, new StartSimException(Integer.toString(response.statusCode()), response.body(), jsonString));
        // On success the body is the new simulation id as plain text; a body that is not an
        // integer throws NumberFormatException.
        return Integer.parseInt(response.body());
    }

    public static void stopSim(CloudFDSDlg.CFD_FEA_Params params, int id, boolean force) throws ExecutionException, InterruptedException, HttpException {

        JSONObject data = new JSONObject();
        // With force the signal value is SIGINT, otherwise SIGTSTP, and it is sent in a PUT to
        // simulation/{id}/stop.
        data.put("signal", force ? "SIGINT" : "SIGTSTP");

        String jsonString = data.toJSONString();

        HttpRequest request = getRequestBuilder(params.apiKey, String.format("simulation/%d/stop", id))
                .PUT(HttpRequest.BodyPublishers.ofString(jsonString))
                .build();

        HttpResponse<String> response = HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString()).get();
        validateStatus(response, 200);
    }

    public static JSONArray getSimsList(String apiKey) throws ExecutionException, InterruptedException, HttpException, ParseException {

		// Takes the key as an argument rather than from preferences. The assert rejects an empty
		// key only when assertions are enabled, and a null key throws NullPointerException on this
		// line.
		assert !apiKey.isEmpty();

		HttpRequest request = getRequestBuilder(apiKey, "simulation")
                .GET()
                .build();

        HttpResponse<String> response = HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString()).get();
		validateStatus(response, 200);
		// Returns the raw JSON array of simulations and leaves the shape of each element to the
		// caller.
		return parseArray(response);
    }


    // ------------- Exceptions --------------

    public static class HttpException extends IOException {
        /**
         * Thrown when a reply's status differs from the expected one. The message carries either
         * the server's error text or a localized request-failed line.
         */
        public HttpException() {
            super();
        }

        public HttpException(String status) {
            super(status);
        }
    }

    /**
     * Raised only by startSim. It keeps the reply body and the JSON that was sent, so both are
     * available to whoever catches it, while the message holds only the status code.
     */
    public static class StartSimException extends HttpException {
        public final String responseEntityStr;
        public final String requestEntityStr;
		private static final long serialVersionUID = 1L;

		public StartSimException(String statusLineStr, String entityStr, String entityUsedStr) {
            super(statusLineStr);
            this.responseEntityStr = entityStr;
            this.requestEntityStr = entityUsedStr;
        }
    }

    // --------------- Utils -----------------

    private static HttpRequest.Builder getRequestBuilder(String apiKey, String route) {
        // Builds URLs on the provider base, e.g. route simulation/7 becomes the base URI followed
        // by /api/v1/simulation/7. Every request built here gets the JSON content-type and accept
        // headers, the api-key header and a two-minute timeout.
        return HttpRequest.newBuilder()
        		.uri(URI.create(String.format("%s/api/%s/%s", CLOUD_PROVIDERS.CFD_FEA.URI, API_VERSION, route)))
        		.timeout(Duration.ofMinutes(2))
                .header("Content-Type", "application/json")
                .headers("Accept", "application/json")
                .header("api-key", apiKey);
    }



    /**
     * On a status mismatch, looks for an error object in a JSON body and reports message: code.
     * For example, {"error":{"message":"Bad key","code":401}} gives Bad key: 401. A body with no
     * error object, or one that is not JSON, gives the localized Request failed with the status
     * number.
     */
    private static void validateStatus(HttpResponse<String> response, int expectedStatus) throws HttpException {
		if(response.statusCode() != expectedStatus) {
	        // try to get error message
	        JSONParser parser = new JSONParser();
	        try {
	        	JSONObject object = (JSONObject) parser.parse(response.body());
	        	JSONObject err = (JSONObject) object.get("error");
	        	if(err != null) {
	        		// Handing off to the three-argument overload always throws here, because the
	        		// status is already known to differ.
	        		validateStatus(response, expectedStatus, new HttpException(String.format("%s: %s", err.get("message"), err.get("code"))));
	        	} else {
	        		validateStatus(response, expectedStatus, new HttpException(String.format(Intl.intl("Request failed: %d"), response.statusCode())));
	        	}
            } catch (ParseException e) {
                validateStatus(response, expectedStatus, new HttpException(String.format(Intl.intl("Request failed: %d"), response.statusCode())));
            }
		}
    }

    /**
     * Throws the prepared exception only if the status differs; the caller builds the exception
     * object even when nothing is thrown.
     */
    private static void validateStatus(HttpResponse<String> response, int expectedStatus, HttpException exception) throws HttpException {

		if(response.statusCode() != expectedStatus) {
			throw exception;
		}

    }

    private static JSONArray parseArray(HttpResponse<String> response) throws ParseException {
        JSONParser parser = new JSONParser();
        // The cast assumes a top-level JSON array, as parseObject assumes an object; a different
        // top-level type throws ClassCastException rather than ParseException.
        return (JSONArray) parser.parse(response.body());
    }

    private static JSONObject parseObject(HttpResponse<String> response) throws ParseException {
        JSONParser parser = new JSONParser();
        return (JSONObject) parser.parse(response.body());
    }


    // --------------- Structs ----------------

    public static class SimOptions {
        /**
         * Either collection is empty when its request failed, so a caller cannot tell a failed
         * lookup from a server that offers no options.
         */
        public Collection<Integer> cpuOptions;
        public Collection<String> memoryOptions;

        public SimOptions(Collection<Integer> cpuOptions, Collection<String> memoryOptions) {
            this.cpuOptions = cpuOptions;
            this.memoryOptions = memoryOptions;
        }
    }
}
