// Stand-in for the cloud FDS service, which cannot be reached from here. It serves the routes that
// CloudFDSUtil calls and keeps uploaded files in memory. It runs no FDS: a simulation ends after a
// few seconds, and its result FDS.tar.gz is an archive of its folder's input.
// Start: java -cp target/eltabex.jar cloudfds.CloudFDSService PORT API_KEY
package cloudfds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CloudFDSService
{
	private static final List<Long> s_cpuOptions = List.of(1L, 2L, 4L, 8L);
	private static final List<String> s_ramOptions = List.of("4GB", "8GB", "16GB");
	private static final long s_completed = 10, s_running = 30, s_stopped = 50;
	private static final Pattern s_stopRoute = Pattern.compile("PUT simulation/(\\d+)/stop");
	private static final Pattern s_downloadRoute = Pattern.compile("GET storage/(\\d+)/download/url");

	private final String d_apiKey;
	private final String d_address;
	private final ScheduledExecutorService d_timer = Executors.newSingleThreadScheduledExecutor();
	/** Upload id to its {folder, file name}. */
	private final Map<Long, String[]> d_uploads = new HashMap<>();
	/** Stored file's path, "folder\name", to its metadata. */
	private final Map<String, JSONObject> d_files = new LinkedHashMap<>();
	private final Map<Long, byte[]> d_contents = new HashMap<>();
	private final Map<Long, JSONObject> d_sims = new LinkedHashMap<>();
	private long d_nextId = 1;

	public static void main(String[] args) throws IOException
	{
		new CloudFDSService(Integer.parseInt(args[0]), args[1]);
	}
	private CloudFDSService(int port, String apiKey) throws IOException
	{
		d_apiKey = apiKey;
		d_address = "http://localhost:" + port;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		byte[] answer;
		try
		{
			answer = answer(exchange, exchange.getRequestMethod(), path);
		}
		catch(Exception e)
		{
			status = e instanceof ServiceError ? ((ServiceError)e).d_status : 400;
			JSONObject err = new JSONObject();
			err.put("message", e.getMessage());
			err.put("code", status);
			JSONObject body = new JSONObject();
			body.put("error", err);
			// only the api routes answer errors in JSON
			answer = (path.startsWith("/api/v1/") ? body.toJSONString() : e.getMessage()).getBytes();
		}
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}
	private byte[] answer(HttpExchange exchange, String method, String path) throws Exception
	{
		byte[] body = exchange.getRequestBody().readAllBytes();
		if(method.equals("PUT") && path.startsWith("/upload/"))
		{
			String[] upload = d_uploads.get(Long.valueOf(path.substring(8)));
			if(upload == null)
				throw new ServiceError(404, "No such upload");
			store(upload[0], upload[1], body);
			return new byte[0];
		}
		if(method.equals("GET") && path.startsWith("/download/"))
			return found(d_contents.get(Long.valueOf(path.substring(10))), "No such file");
		if(!path.startsWith("/api/v1/"))
			throw new ServiceError(404, "Not found");
		if(!d_apiKey.equals(exchange.getRequestHeaders().getFirst("api-key")))
			throw new ServiceError(401, "Invalid api key");

		String route = method + " " + path.substring(8);
		Object answer = null;
		JSONObject request = body.length == 0 ? null : (JSONObject)new JSONParser().parse(new String(body));
		JSONObject data = request == null ? null : (JSONObject)request.get("data");
		Matcher stop = s_stopRoute.matcher(route), download = s_downloadRoute.matcher(route);
		if(route.equals("POST storage/upload/url"))
		{
			long id = d_nextId++;
			d_uploads.put(id, new String[] {(String)data.get("dirname"), (String)data.get("basename")});
			answer = url("/upload/" + id);
		}
		else if(route.equals("GET simulation/cpu"))
			answer = JSONArray.toJSONString(s_cpuOptions);
		else if(route.equals("GET simulation/ram"))
			answer = JSONArray.toJSONString(s_ramOptions);
		else if(route.equals("POST simulation"))
			answer = startSim(request);
		else if(route.equals("GET simulation"))
			answer = JSONArray.toJSONString(List.copyOf(d_sims.values()));
		else if(stop.matches())
		{
			JSONObject sim = found(d_sims.get(Long.valueOf(stop.group(1))), "No such simulation");
			if(sim.get("status").equals(s_running))
				sim.put("status", s_stopped);
			answer = "";
		}
		else if(route.equals("POST storage/view"))
			answer = found(d_files.get((String)data.get("path")), "No such file");
		else if(download.matches())
		{
			long id = Long.parseLong(download.group(1));
			found(d_contents.get(id), "No such file");
			answer = url("/download/" + id);
		}
		return found(answer, "Not found").toString().getBytes();
	}
	private String startSim(JSONObject request)
	{
		String folder = (String)request.get("folder");
		if(!s_cpuOptions.contains(Long.valueOf((String)request.get("cpu"))))
			throw new ServiceError(400, "Invalid cpu: " + request.get("cpu"));
		if(!s_ramOptions.contains(request.get("ram")))
			throw new ServiceError(400, "Invalid ram: " + request.get("ram"));
		if(d_files.keySet().stream().noneMatch(path -> path.startsWith(folder + "\\")))
			throw new ServiceError(400, "No files in folder " + folder);
		JSONObject sim = new JSONObject(request);
		long id = d_nextId++;
		sim.put("id", id);
		sim.put("status", s_running);
		d_sims.put(id, sim);
		d_timer.schedule(() -> complete(sim), 3, TimeUnit.SECONDS);
		return Long.toString(id);
	}
	private synchronized void complete(JSONObject sim)
	{
		if(!sim.get("status").equals(s_running))
			return;
		String folder = (String)sim.get("folder");
		ByteArrayOutputStream archive = new ByteArrayOutputStream();
		try(TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(archive)))
		{
			for(JSONObject file : d_files.values())
			{
				if(!((String)file.get("path")).startsWith(folder + "\\"))
					continue;
				byte[] content = d_contents.get(file.get("id"));
				TarArchiveEntry entry = new TarArchiveEntry((String)file.get("name"));
				entry.setSize(content.length);
				tar.putArchiveEntry(entry);
				tar.write(content);
				tar.closeArchiveEntry();
			}
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
		store(folder, "FDS.tar.gz", archive.toByteArray());
		sim.put("status", s_completed);
	}
	private void store(String folder, String name, byte[] content)
	{
		JSONObject file = new JSONObject();
		long id = d_nextId++;
		file.put("id", id);
		file.put("name", name);
		file.put("path", folder + "\\" + name);
		file.put("size", (long)content.length);
		d_files.put((String)file.get("path"), file);
		d_contents.put(id, content);
	}
	private String url(String path)
	{
		JSONObject answer = new JSONObject();
		answer.put("url", d_address + path);
		return answer.toJSONString();
	}
	private static <T> T found(T thing, String message)
	{
		if(thing == null)
			throw new ServiceError(404, message);
		return thing;
	}

	private static class ServiceError extends RuntimeException
	{
		private static final long serialVersionUID = 1L;
		private final int d_status;

		ServiceError(int status, String message)
		{
			super(message);
			d_status = status;
		}
	}
}
