package stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import stubs.Wbxml.El;

/**
 * Stand-in for the operator's SyncML server, the backend that the app backs up to, restores from
 * and syncs with. A small working SyncML 1.2 server over WBXML and HTTP on 127.0.0.1:18080, POST
 * /sync/syncml.osp, with its own codec (Wbxml). It checks basic-auth credentials against the users
 * a test adds, keeps items in memory per account and server database, and per device the anchor,
 * the local-id map and the last revision sent. It answers every command with a Status, Alerts with
 * 508 when a two-way or one-way anchor does not match, takes chunked items (MoreData) and Maps,
 * and sends its own changes (200/204), everything the device lacks (201/240) or everything (205).
 */
public final class SyncMLServer {

  public static final int PORT = 18080;

  /** When above 0, sent as MaxMsgSize in every reply, so that the client splits larger items. */
  public static volatile int maxMsgSize;

  private static HttpServer http;
  private static final Map<String, String> accounts = new HashMap<>();
  private static final Map<String, Db> dbs = new HashMap<>();
  private static final Map<String, Session> sessions = new HashMap<>();

  private static final class Item {
    String mime, data; // data null: deleted
    int rev;
    String origin;
  }

  private static final class Device {
    String anchor;
    int seen;
    final Map<String, String> map = new HashMap<>(); // local id -> server id
  }

  private static final class Db {
    int rev, lastId;
    final Map<String, Item> items = new LinkedHashMap<>();
    final Map<String, Device> devices = new HashMap<>();
  }

  private static final class Source {
    String clientDb, serverDb, next, device;
    int mode, seen;
    Db db;
    Device dev;
  }

  private record Out(Source src, String cmd, String guid, String luid) {}

  private static final class Session {
    String account, device;
    int msgId, maxSize = 500000;
    boolean sending;
    long touched;
    final Map<String, Source> sources = new LinkedHashMap<>();
    final Map<String, StringBuilder> chunks = new HashMap<>();
    final ArrayDeque<Out> out = new ArrayDeque<>();
  }

  private SyncMLServer() {}

  /** Starts the server once per JVM; a later call from another Robolectric sandbox takes it over. */
  public static synchronized void start() throws IOException {
    Object running = System.getProperties().get(SyncMLServer.class.getName());
    if (running != null && running == http) return;
    if (running != null) ((HttpServer) running).stop(0);
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
    http.createContext("/sync/syncml.osp", ex -> {
      byte[] reply;
      int code = 200;
      try {
        reply = handle(ex.getRequestBody().readAllBytes(), "http://127.0.0.1:" + PORT + ex.getRequestURI());
      } catch (Exception e) {
        code = 400;
        reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
      }
      ex.getResponseHeaders().set("Content-Type", "application/vnd.syncml+wbxml");
      ex.sendResponseHeaders(code, reply.length);
      ex.getResponseBody().write(reply);
      ex.close();
    });
    http.start();
    System.getProperties().put(SyncMLServer.class.getName(), http);
  }

  public static synchronized void stop() {
    if (http != null) http.stop(0);
    System.getProperties().remove(SyncMLServer.class.getName());
    http = null;
  }

  /** Forgets all users, items, devices and sessions. */
  public static synchronized void reset() {
    accounts.clear();
    dbs.clear();
    sessions.clear();
    maxMsgSize = 0;
  }

  /**
   * Lets login/password sign in. The account is the login, or the password when the login is
   * empty (the app's remote-settings sign-in sends an empty user and its SID as the password).
   */
  public static synchronized void addUser(String login, String password) {
    accounts.put(login + ":" + password, login.isEmpty() ? password : login);
  }

  /** The live items of an account's server database, server id to data, in insertion order. */
  public static synchronized Map<String, String> items(String account, String serverDb) {
    Map<String, String> live = new LinkedHashMap<>();
    db(account, serverDb).items.forEach((id, it) -> { if (it.data != null) live.put(id, it.data); });
    return live;
  }

  /**
   * Adds (id null), replaces or, with data null, deletes an item as a change made on the server;
   * returns its id.
   */
  public static synchronized String putItem(String account, String serverDb, String id, String mime, String data) {
    Db db = db(account, serverDb);
    if (id == null) id = String.valueOf(++db.lastId);
    Item it = db.items.computeIfAbsent(id, k -> new Item());
    it.mime = mime;
    it.data = data;
    it.rev = ++db.rev;
    it.origin = null;
    return id;
  }

  private static Db db(String account, String serverDb) {
    return dbs.computeIfAbsent(account + "/" + serverDb, k -> new Db());
  }

  private static synchronized byte[] handle(byte[] request, String url) throws IOException {
    // Bodies are always read and written as WBXML; the plain XML form that SyncML also defines
    // (application/vnd.syncml+xml) is not accepted.
    El in = Wbxml.decode(request), hdr = in.at("SyncHdr");
    String sessionId = hdr.text("SessionID"), msgId = hdr.text("MsgID"), device = hdr.text("Source/LocURI");
    long now = System.currentTimeMillis();
    sessions.values().removeIf(s -> s.touched < now - 600000);
    String key = device + "/" + sessionId;
    Session s = sessions.get(key);
    int code = 200;
    El cred = hdr.at("Cred");
    if (cred != null || "1".equals(msgId)) {
      String login = cred == null ? null
          : new String(Base64.getDecoder().decode(cred.text("Data").trim()), StandardCharsets.ISO_8859_1);
      String account = login == null ? null : accounts.get(login);
      sessions.remove(key);
      s = null;
      code = cred == null ? 407 : account == null ? 401 : 212;
      if (account != null) {
        s = new Session();
        s.account = account;
        s.device = device;
        if (hdr.text("Meta/MaxMsgSize") != null) s.maxSize = Integer.parseInt(hdr.text("Meta/MaxMsgSize"));
        sessions.put(key, s);
      }
    } else if (s == null) code = 401;

    El reply = new El("SyncML"), rh = reply.add("SyncHdr");
    rh.add("VerDTD", "1.2");
    rh.add("VerProto", "SyncML/1.2");
    rh.add("SessionID", sessionId);
    rh.add("MsgID", s == null ? 1 : ++s.msgId);
    rh.add("Target").add("LocURI", device);
    rh.add("Source").add("LocURI", url);
    if (maxMsgSize > 0) rh.add("Meta").add("MaxMsgSize", maxMsgSize);
    El body = reply.add("SyncBody");
    int[] cmdId = {0};
    El st = status(body, cmdId, msgId, "0", "SyncHdr", hdr.text("Target/LocURI"), device, code);
    if (s == null) {
      // Only basic authentication is offered; the syncml:auth-md5 scheme that SyncML also defines,
      // with its nonce, is never challenged for.
      El meta = st.add("Chal").add("Meta");
      meta.add("Type", "syncml:auth-basic");
      meta.add("Format", "b64");
      st.kids.add(st.kids.remove(st.kids.size() - 2)); // Data after Chal
      body.add("Final");
      return Wbxml.encode(reply);
    }
    s.touched = now;

    boolean alerted = false;
    for (El c : in.at("SyncBody").kids) {
      String ref = c.text("CmdID");
      switch (c.name) {
        case "Alert" -> {
          alerted = true;
          El item = c.at("Item");
          Source src = new Source();
          src.clientDb = item.text("Source/LocURI");
          src.serverDb = item.text("Target/LocURI");
          src.next = item.text("Meta/Anchor/Next");
          src.mode = Integer.parseInt(c.text("Data"));
          src.device = device;
          src.db = db(s.account, src.serverDb);
          src.dev = src.db.devices.computeIfAbsent(device, k -> new Device());
          boolean match = src.dev.anchor != null && src.dev.anchor.equals(item.text("Meta/Anchor/Last"));
          int result = 200;
          if (src.mode != 240 && (src.mode < 200 || src.mode > 205)) result = 406;
          else if (!match && (src.mode == 200 || src.mode == 202 || src.mode == 204)) {
            result = 508;
            src.mode++;
          }
          if (src.mode == 203) {
            for (Item it : src.db.items.values())
              if (it.data != null) change(src, it, null);
          }
          if (src.mode == 203 || src.mode == 205 || src.mode == 240 && !match) src.dev.map.clear();
          if (result != 406) s.sources.put(src.clientDb, src);
          // An Alert gets only this Status; a SyncML server also answers each Alert with one of
          // its own carrying the server's anchors, which this stub never sends.
          status(body, cmdId, msgId, ref, "Alert", src.serverDb, src.clientDb, result);
        }
        case "Sync" -> {
          Source src = s.sources.get(c.text("Source/LocURI"));
          status(body, cmdId, msgId, ref, "Sync", c.text("Target/LocURI"), c.text("Source/LocURI"), src == null ? 404 : 200);
          if (src == null) continue;
          for (El cmd : c.kids) {
            if (!cmd.name.matches("Add|Replace|Delete")) {
              if (cmd.at("CmdID") != null) status(body, cmdId, msgId, cmd.text("CmdID"), cmd.name, null, null, 406);
              continue;
            }
            for (El item : cmd.all("Item")) {
              String mime = cmd.text("Meta/Type") != null ? cmd.text("Meta/Type") : item.text("Meta/Type");
              int result = apply(s, src, cmd.name, item.text("Source/LocURI"), mime,
                  item.text("Data") == null ? "" : item.text("Data"), item.at("MoreData") != null);
              status(body, cmdId, msgId, cmd.text("CmdID"), cmd.name, null, item.text("Source/LocURI"), result);
            }
          }
        }
        case "Map" -> {
          Source src = s.sources.get(c.text("Source/LocURI"));
          if (src != null)
            for (El mi : c.all("MapItem")) src.dev.map.put(mi.text("Source/LocURI"), mi.text("Target/LocURI"));
          status(body, cmdId, msgId, ref, "Map", c.text("Target/LocURI"), c.text("Source/LocURI"), src == null ? 404 : 200);
        }
        case "Put" -> status(body, cmdId, msgId, ref, "Put", null, c.text("Item/Source/LocURI"), 200);
        case "Status", "Final" -> { }
        default -> status(body, cmdId, msgId, ref, c.name, null, null, 406);
      }
    }

    if (!alerted && !s.sending && in.at("SyncBody/Final") != null) {
      s.sending = true;
      queueChanges(s);
    }
    if (alerted) body.add("Final");
    else if (s.sending) {
      if (s.out.isEmpty()) {
        body.add("Final");
        for (Source src : s.sources.values()) {
          src.dev.anchor = src.next;
          src.dev.seen = src.seen;
        }
      } else sendChanges(s, body, cmdId);
    }
    return Wbxml.encode(reply);
  }

  private static El status(El body, int[] cmdId, String msgRef, String cmdRef, String cmd, String targetRef,
      String sourceRef, int code) {
    El st = body.add("Status");
    st.add("CmdID", ++cmdId[0]);
    st.add("MsgRef", msgRef);
    st.add("CmdRef", cmdRef);
    st.add("Cmd", cmd);
    if (targetRef != null) st.add("TargetRef", targetRef);
    if (sourceRef != null) st.add("SourceRef", sourceRef);
    st.add("Data", code);
    return st;
  }

  private static void change(Source src, Item it, String data) {
    it.data = data;
    it.rev = ++src.db.rev;
    it.origin = src.device;
  }

  /** Applies one item the client sent; returns its status code. */
  private static int apply(Session s, Source src, String cmd, String luid, String mime, String data, boolean more) {
    String chunkKey = src.clientDb + "/" + luid;
    if (more) {
      // Chunks are joined without comparing the total with the item's Meta/Size, so SyncML's 424
      // size-mismatch status never comes back.
      s.chunks.computeIfAbsent(chunkKey, k -> new StringBuilder()).append(data);
      return 213;
    }
    StringBuilder earlier = s.chunks.remove(chunkKey);
    if (earlier != null) data = earlier.append(data).toString();
    String guid = src.dev.map.get(luid);
    Item it = guid == null ? null : src.db.items.get(guid);
    if (cmd.equals("Delete")) {
      if (it != null && it.data != null) change(src, it, null);
      src.dev.map.remove(luid);
      return 200;
    }
    // No conflict is ever detected: a client change replaces the server's item even when the
    // server changed it too, and none of SyncML's conflict statuses (208, 209, 419) is returned.
    if (it != null && it.data != null) {
      it.mime = mime;
      change(src, it, data);
      return 200;
    }
    guid = null;
    for (Map.Entry<String, Item> e : src.db.items.entrySet())
      if (guid == null && data.equals(e.getValue().data) && !src.dev.map.containsValue(e.getKey())) guid = e.getKey();
    if (guid == null) {
      guid = String.valueOf(++src.db.lastId);
      it = new Item();
      it.mime = mime;
      src.db.items.put(guid, it);
      change(src, it, data);
    }
    src.dev.map.put(luid, guid);
    return 201;
  }

  /** Queues what each source must receive, once the client has sent all its changes. */
  private static void queueChanges(Session s) {
    for (Source src : s.sources.values()) {
      src.seen = src.db.rev;
      if (src.mode == 202 || src.mode == 203) continue;
      Map<String, String> luids = new HashMap<>();
      src.dev.map.forEach((luid, guid) -> luids.put(guid, luid));
      for (Map.Entry<String, Item> e : src.db.items.entrySet()) {
        Item it = e.getValue();
        String guid = e.getKey(), luid = luids.get(guid);
        if (src.mode == 200 || src.mode == 204) {
          if (it.rev <= src.dev.seen || s.device.equals(it.origin)) continue;
          if (it.data == null && luid != null) src.dev.map.remove(luid);
          if (it.data != null || luid != null)
            s.out.add(new Out(src, it.data == null ? "Delete" : luid == null ? "Add" : "Replace", guid, luid));
        } else if (it.data != null && luid == null) s.out.add(new Out(src, "Add", guid, null));
      }
    }
  }

  /** Sends the next queued commands, at most 50 and about four fifths of the client's size limit. */
  private static void sendChanges(Session s, El body, int[] cmdId) {
    El sync = null;
    Source current = null;
    int size = 0;
    // The budget estimates data length plus 100 per item instead of measuring the encoded message,
    // which is what SyncML's MaxMsgSize limits.
    for (int n = 0; n < 50 && !s.out.isEmpty() && size < s.maxSize * 4 / 5; n++) {
      Out o = s.out.poll();
      Item it = o.src.db.items.get(o.guid);
      if (!o.cmd.equals("Delete") && it.data == null) continue;
      if (o.src != current) {
        current = o.src;
        sync = body.add("Sync");
        sync.add("CmdID", ++cmdId[0]);
        sync.add("Target").add("LocURI", current.clientDb);
        sync.add("Source").add("LocURI", current.serverDb);
        sync.add("NumberOfChanges", 1 + s.out.stream().filter(q -> q.src == o.src).count());
      }
      El c = sync.add(o.cmd);
      c.add("CmdID", ++cmdId[0]);
      if (it.data != null) c.add("Meta").add("Type", it.mime);
      El item = c.add("Item");
      item.add("Source").add("LocURI", o.guid);
      if (o.luid != null) item.add("Target").add("LocURI", o.luid);
      if (!o.cmd.equals("Delete")) {
        item.add("Data", it.data);
        size += it.data.length() + 100;
      }
    }
  }
}
