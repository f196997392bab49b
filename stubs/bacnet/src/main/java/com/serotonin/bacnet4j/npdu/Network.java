/*
 * Stands in for bacnet4j (com.serotonin.bacnet4j.npdu): the network a local device talks on. This
 * stand-in network is described by a data file (the resource network.txt of this jar, or the file
 * named by the system property bacnet.network): its remote devices and their objects. Lines:
 *   device;<instance>;<name>;<host>:<port>
 *   object;<device instance>;<object type, e.g. analogInput>;<instance>;<name>;<present value>;<units>
 * The local endpoint itself is a real UDP socket, bound while the local device is initialized.
 */
package com.serotonin.bacnet4j.npdu;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.serotonin.bacnet4j.exception.BACnetException;
import com.serotonin.bacnet4j.type.Encodable;
import com.serotonin.bacnet4j.type.constructed.Address;
import com.serotonin.bacnet4j.type.constructed.SequenceOf;
import com.serotonin.bacnet4j.type.enumerated.ObjectType;
import com.serotonin.bacnet4j.type.enumerated.PropertyIdentifier;
import com.serotonin.bacnet4j.type.primitive.CharacterString;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;
import com.serotonin.bacnet4j.type.primitive.Real;

public abstract class Network {

	/** A remote device of the network: its address and its objects with their properties. */
	public static class Node {
		final int instance;
		final Address address;
		final Map<ObjectIdentifier, Map<PropertyIdentifier, Encodable>> objects = new LinkedHashMap<ObjectIdentifier, Map<PropertyIdentifier, Encodable>>();

		Node(int instance, Address address) {
			this.instance = instance;
			this.address = address;
		}

		public int getInstance() {
			return instance;
		}

		public Address getAddress() {
			return address;
		}
	}

	private final ArrayList<Node> nodes = new ArrayList<Node>();
	private DatagramSocket socket = null;

	protected abstract InetSocketAddress getLocalAddress();

	public synchronized void initialize() throws Exception {
		// Only the socket binding is real in this stub; nothing is ever sent or received on it.
		socket = new DatagramSocket(getLocalAddress());
		nodes.clear();
		String file = System.getProperty("bacnet.network");
		try (InputStream in = file != null ? new FileInputStream(file) : Network.class.getResourceAsStream("/com/serotonin/bacnet4j/network.txt");
				BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) continue;
				String[] f = line.split(";", -1);
				if (f[0].equals("device")) {
					int instance = Integer.parseInt(f[1].trim());
					String[] hp = f[3].trim().split(":");
					Node n = new Node(instance, new Address(hp[0], Integer.parseInt(hp[1])));
					ObjectIdentifier id = new ObjectIdentifier(ObjectType.device, instance);
					Map<PropertyIdentifier, Encodable> p = new LinkedHashMap<PropertyIdentifier, Encodable>();
					p.put(PropertyIdentifier.objectName, new CharacterString(f[2]));
					n.objects.put(id, p);
					nodes.add(n);
				} else if (f[0].equals("object")) {
					Node n = find(Integer.parseInt(f[1].trim()));
					ObjectIdentifier id = new ObjectIdentifier(ObjectType.forName(f[2].trim()), Integer.parseInt(f[3].trim()));
					Map<PropertyIdentifier, Encodable> p = new LinkedHashMap<PropertyIdentifier, Encodable>();
					p.put(PropertyIdentifier.objectName, new CharacterString(f[4]));
					if (f[5].trim().length() > 0) p.put(PropertyIdentifier.presentValue, value(f[5].trim()));
					if (f.length > 6 && f[6].trim().length() > 0) p.put(PropertyIdentifier.units, new CharacterString(f[6].trim()));
					n.objects.put(id, p);
				}
			}
		} catch (Exception e) {
			terminate();
			throw e;
		}
	}

	private static Encodable value(String text) {
		try {
			return new Real(Float.parseFloat(text.replace(',', '.')));
		} catch (NumberFormatException e) {
			return new CharacterString(text);
		}
	}

	public synchronized void terminate() {
		if (socket != null) socket.close();
		socket = null;
	}

	private Node find(int instance) {
		for (Node n : nodes) {
			if (n.instance == instance) return n;
		}
		return null;
	}

	/** The devices that answer a Who-Is with an I-Am. */
	public synchronized List<Node> whoIs() throws BACnetException {
		if (socket == null) throw new BACnetException("network not initialized");
		return new ArrayList<Node>(nodes);
	}

	/**
	 * The value of a property of an object of a remote device; null when the object has no such
	 * property. The device object's objectList lists its objects.
	 */
	public synchronized Encodable readProperty(int deviceInstance, ObjectIdentifier oid, PropertyIdentifier pid)
			throws BACnetException {
		if (socket == null) throw new BACnetException("network not initialized");
		Node n = find(deviceInstance);
		if (n == null) throw new BACnetException("no answer from device " + deviceInstance);
		Map<PropertyIdentifier, Encodable> p = n.objects.get(oid);
		if (p == null) throw new BACnetException("unknown object " + oid);
		// The objectList is built from the objects the data file gave this device, in file order,
		// with the device object first. Every answer comes from this map without network traffic,
		// unlike bacnet4j, where reads travel as frames over the network.
		if (pid == PropertyIdentifier.objectList && oid.getObjectType().equals(ObjectType.device)) {
			ArrayList<ObjectIdentifier> l = new ArrayList<ObjectIdentifier>(n.objects.keySet());
			return new SequenceOf<ObjectIdentifier>(l);
		}
		return p.get(pid);
	}
}
