/* Stand-in projector: replaces a real network projector for the SDK's native stand-in (stubs/ieulite) on a loopback address; answers searches (UDP 5320) and control connections (TCP 7142), prints one line per command, saves received images as PNG and raises events read from standard input. */

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

// Wire protocol (text lines, fields separated by tabs):
//   search:  "SEARCH" -> "FOUND name address mask mac width height status statusKey"
//   control: "HELLO password" -> "OK ret state" | "PASSWORD" | "ERR ret state", then commands,
//            each answered by "OK ret state" or "ERR ret state"; IMAGE and POINTER lines are
//            followed by width*height ARGB pixels, 4 bytes each, high byte first.
//   events:  "EVENT word state" sent to every connected client.
// state is "key=value" fields: name sources source volume volmin volmax reso view multi caps.
public class StandInProjector
{
	static String address;
	static String name;
	static String password;
	static int horReso = 1280;
	static int verReso = 800;
	static List<String> sources = Arrays.asList("PC", "HDMI1", "Video");
	static int source;
	static int volume = 10;
	static int volMin;
	static int volMax = 20;
	static boolean soundMute;
	static boolean pictureMute;
	static boolean freeze;
	static boolean power = true;
	static boolean multi;
	static boolean presenter = true;
	static boolean maximized = true;
	static File outDir = new File(".");
	static int images;
	static int pointers;
	static final List<Socket> clients = new ArrayList<>();

	public static void main(String[] args) throws Exception
	{
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			String value = args[i + 1];
			switch (args[i])
			{
			case "--address": address = value; break;
			case "--name": name = value; break;
			case "--password": password = value; break;
			case "--sources": sources = Arrays.asList(value.split(",")); break;
			case "--out": outDir = new File(value); break;
			case "--resolution":
				horReso = Integer.parseInt(value.split("x")[0]);
				verReso = Integer.parseInt(value.split("x")[1]);
				break;
			default: throw new IllegalArgumentException(args[i]);
			}
		}
		if (address == null || !address.startsWith("127."))
			throw new IllegalArgumentException("--address must be a loopback address");
		if (name == null)
			name = address;
		outDir.mkdirs();

		// the control port first: a second projector on the same address stops here
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(address, 7142));
		DatagramSocket unicast = new DatagramSocket(new InetSocketAddress(address, 5320));
		DatagramSocket broadcast = new DatagramSocket(null);
		broadcast.setReuseAddress(true);
		broadcast.bind(new InetSocketAddress("127.255.255.255", 5320));
		daemon(() -> answerSearches(unicast, unicast, "unicast"));
		daemon(() -> answerSearches(broadcast, unicast, "broadcast"));
		daemon(() -> accept(server));
		print("listening " + address + " name=" + name + (password != null ? " password" : ""));

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String word;
		while ((word = in.readLine()) != null)
			raise(word.trim());
		System.exit(0);
	}

	static void daemon(Runnable run)
	{
		Thread thread = new Thread(run);
		thread.setDaemon(true);
		thread.start();
	}

	static synchronized void print(String line)
	{
		System.out.println(line);
		System.out.flush();
	}

	// Answers every search datagram from this projector's own address.
	static void answerSearches(DatagramSocket socket, DatagramSocket from, String kind)
	{
		byte[] buffer = new byte[1024];
		try
		{
			while (true)
			{
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				if (!new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).startsWith("SEARCH"))
					continue;
				byte[] answer = searchAnswer().getBytes(StandardCharsets.UTF_8);
				from.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
				print("search (" + kind + ") from " + packet.getAddress().getHostAddress() + " answered");
			}
		}
		catch (IOException e)
		{
			print("search stopped: " + e);
		}
	}

	static synchronized String searchAnswer()
	{
		int status;
		String key;
		synchronized (clients)
		{
			status = !power ? 2 : clients.isEmpty() ? 0 : 1;
			key = !power ? "DEVICE_STS_STANDBY" : clients.isEmpty() ? "DEVICE_STS_AVAILABLE" : "DEVICE_STS_IN_USE";
		}
		String[] parts = address.split("\\.");
		String mac = String.format("00:00:%02x:%02x:%02x:%02x", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
			Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
		return String.join("\t", "FOUND", name, address, "255.0.0.0", mac, "" + horReso, "" + verReso, "" + status, key);
	}

	static void accept(ServerSocket server)
	{
		try
		{
			while (true)
			{
				Socket socket = server.accept();
				daemon(() -> serve(socket));
			}
		}
		catch (IOException e)
		{
			print("control stopped: " + e);
		}
	}

	static void serve(Socket socket)
	{
		try (socket)
		{
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String line = readLine(in);
			if (line == null)
				return;
			String[] f = line.split("\t", -1);
			if (!power)
			{
				send(socket, "ERR\t0\t" + state());
				print("hello refused: power off");
				return;
			}
			if (password != null && !password.equals(f.length > 1 ? f[1] : ""))
			{
				send(socket, "PASSWORD");
				print("hello refused: " + (f.length > 1 && !f[1].isEmpty() ? "wrong password" : "password required"));
				return;
			}
			synchronized (clients)
			{
				clients.add(socket);
			}
			print("hello " + socket.getInetAddress().getHostAddress() + " accepted");
			send(socket, "OK\t0\t" + state());
			while ((line = readLine(in)) != null)
				send(socket, command(line.split("\t", -1), in));
		}
		catch (IOException e)
		{
			// the client went away
		}
		finally
		{
			boolean removed;
			// printed outside the clients lock: searchAnswer takes that lock while holding the class lock
			synchronized (clients)
			{
				removed = clients.remove(socket);
			}
			if (removed)
				print("closed " + socket.getInetAddress().getHostAddress());
		}
	}

	static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n')
		{
			if (c < 0)
				return null;
			line.write(c);
		}
		return line.toString(StandardCharsets.UTF_8);
	}

	static void send(Socket socket, String line) throws IOException
	{
		OutputStream out = socket.getOutputStream();
		synchronized (out)
		{
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}

	// Applies one command to the state and gives the answer line.
	static synchronized String command(String[] f, InputStream in) throws IOException
	{
		boolean ok = true;
		int ret = 0;
		String what = f[0].toLowerCase();
		switch (f[0])
		{
		case "START":
		case "SET":
			for (int i = 1; i < f.length; i++)
			{
				String[] kv = f[i].split("=", 2);
				if (kv[0].equals("multi"))
					multi = kv[1].equals("1");
				else if (kv[0].equals("picture_mute"))
					pictureMute = kv[1].equals("1");
				what += " " + f[i];
			}
			break;
		case "POWER":
			power = f[1].equals("1");
			ret = power ? 1 : 0;
			what += power ? " on" : " off";
			break;
		case "VOLUME":
		case "VOLUME_INC":
		case "VOLUME_DEC":
			int value = f[0].equals("VOLUME") ? Integer.parseInt(f[1]) : volume + (f[0].equals("VOLUME_INC") ? 1 : -1);
			ok = volMin <= value && value <= volMax;
			if (ok)
				volume = value;
			ret = volume;
			what = "volume " + value;
			break;
		case "SOURCE":
			int index = Integer.parseInt(f[1]) - 1;
			ok = 0 <= index && index < sources.size();
			if (ok)
				source = index;
			ret = source + 1;
			what += " " + (ok ? sources.get(index) : f[1]);
			break;
		case "SOUND_MUTE":
			soundMute = f[1].equals("1");
			what += " " + soundMute;
			break;
		case "PICTURE_MUTE":
			pictureMute = f[1].equals("1");
			what += " " + pictureMute;
			break;
		case "FREEZE":
			freeze = f[1].equals("1");
			what += " " + freeze;
			break;
		case "RESUME_PICTURE":
			freeze = false;
			pictureMute = false;
			break;
		case "MAXIMIZE":
		case "MINIMIZE":
			ok = multi;
			if (ok)
				maximized = f[0].equals("MAXIMIZE");
			break;
		case "PRESENTER":
			ok = multi;
			if (ok)
				presenter = true;
			break;
		case "USER":
		case "AUDIO":
		case "POINTER_SHOW":
		case "POINTER_HIDE":
		case "INFO":
		case "STOP":
			for (int i = 1; i < f.length; i++)
				what += " " + f[i];
			break;
		case "POINTER_MOVE":
			what += " " + f[1] + "," + f[2];
			break;
		case "IMAGE":
		case "POINTER":
			BufferedImage image = readImage(in, Integer.parseInt(f[1]), Integer.parseInt(f[2]));
			File file = f[0].equals("IMAGE") ? new File(outDir, String.format("image-%03d.png", ++images))
				: new File(outDir, String.format("pointer-%03d.png", ++pointers));
			ImageIO.write(image, "png", file);
			what += " " + f[1] + "x" + f[2] + (f[0].equals("POINTER") ? " hot " + f[3] + "," + f[4] : " quality " + f[3])
				+ " saved " + file.getName();
			break;
		default:
			ok = false;
			break;
		}
		print(what + (ok ? " ok" : " refused"));
		return (ok ? "OK\t" : "ERR\t") + ret + "\t" + state();
	}

	static BufferedImage readImage(InputStream in, int width, int height) throws IOException
	{
		DataInputStream data = new DataInputStream(in);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				image.setRGB(x, y, data.readInt());
		return image;
	}

	static synchronized String state()
	{
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < sources.size(); i++)
			list.append(i > 0 ? "," : "").append(sources.get(i)).append(':').append(i + 1);
		List<String> caps = new ArrayList<>();
		if (!multi || presenter)
			caps.add("control");
		if (multi && presenter)
			caps.addAll(Arrays.asList("mute_picture", "interrupt"));
		if (multi && !maximized)
			caps.add("maximize");
		if (multi && maximized)
			caps.add("minimize");
		if (multi && !presenter)
			caps.add("presenter");
		caps.add("audio");
		int horView = maximized ? horReso : horReso / 2;
		int verView = maximized ? verReso : verReso / 2;
		return "name=" + name + "\tsources=" + list + "\tsource=" + source + "\tvolume=" + volume + "\tvolmin=" + volMin
			+ "\tvolmax=" + volMax + "\treso=" + horReso + "x" + verReso + "\tview=" + horView + "x" + verView
			+ "\tmulti=" + (multi ? 1 : 0) + "\tcaps=" + String.join(",", caps);
	}

	// One word from standard input: lost, poweroff, interrupt, view, caps.
	static void raise(String word) throws IOException
	{
		String event;
		synchronized (StandInProjector.class)
		{
			switch (word)
			{
			case "lost":
				event = null;
				break;
			case "poweroff":
				power = false;
				event = "poweroff";
				break;
			case "interrupt":
				presenter = false;
				event = "interrupt";
				break;
			case "view":
				maximized = !maximized;
				event = "view";
				break;
			case "caps":
				presenter = !presenter;
				event = "caps";
				break;
			default:
				print("unknown event " + word);
				return;
			}
		}
		List<Socket> targets;
		synchronized (clients)
		{
			targets = new ArrayList<>(clients);
		}
		for (Socket socket : targets)
		{
			if (event != null)
				send(socket, "EVENT\t" + event + "\t" + state());
			if (event == null || event.equals("poweroff"))
				socket.close();
		}
		print("event " + word + " raised to " + targets.size());
	}
}
