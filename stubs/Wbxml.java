/*
 * Reads and writes SyncML WBXML documents as trees of El nodes, turning tag names into a code page
 * and token number and back through the two name tables.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the operator's SyncML server: its own WBXML reader and writer, written
 * from the WBXML 1.2 token rules and the SyncML 1.2 code pages (page 0 SyncML, page 1 MetInf), and
 * independent of the app's codec. Text is kept as ISO-8859-1, so opaque data comes back byte for byte.
 */
final class Wbxml {

  private static final String[][] PAGES = {
    {"Add", "Alert", "Archive", "Atomic", "Chal", "Cmd", "CmdID", "CmdRef", "Copy", "Cred", "Data",
     "Delete", "Exec", "Final", "GetToken", "Item", "Lang", "LocName", "LocURI", "Map", "MapItem",
     "Meta", "MsgID", "MsgRef", "NoResp", "NoResults", "Put", "Replace", "RespURI", "Results",
     "Search", "Sequence", "SessionID", "SftDel", "Source", "SourceRef", "Status", "Sync",
     "SyncBody", "SyncHdr", "SyncML", "Target", "TargetRef", "", "VerDTD", "VerProto",
     "NumberOfChanges", "MoreData", "Field", "Filter", "Record", "FilterType", "SourceParent",
     "TargetParent", "Move", "Correlator"},
    {"Anchor", "EMI", "Format", "FreeID", "FreeMem", "Last", "Mark", "MaxMsgSize", "Mem", "MetInf",
     "Next", "NextNonce", "SharedMem", "Size", "Type", "Version", "MaxObjSize", "FieldLevel"}};

  private static final Map<String, int[]> TOKENS = new HashMap<>();

  static {
    for (int p = 0; p < PAGES.length; p++)
      for (int i = 0; i < PAGES[p].length; i++) TOKENS.put(PAGES[p][i], new int[] {p, i + 5});
  }

  /** One element: a name from the tables above, and either text or child elements. */
  static final class El {
    final String name;
    String text;
    final List<El> kids = new ArrayList<>();

    El(String name) { this.name = name; }

    El add(String name) {
      El e = new El(name);
      kids.add(e);
      return e;
    }

    El add(String name, Object text) {
      El e = add(name);
      e.text = String.valueOf(text);
      return e;
    }

    /** The first element along a path of child names such as "Source/LocURI", or null. */
    El at(String path) {
      El e = this;
      for (String n : path.split("/")) {
        El found = null;
        for (El k : e.kids) if (k.name.equals(n)) { found = k; break; }
        if ((e = found) == null) return null;
      }
      return e;
    }

    String text(String path) {
      El e = at(path);
      return e == null ? null : e.text;
    }

    List<El> all(String name) {
      List<El> list = new ArrayList<>();
      for (El k : kids) if (k.name.equals(name)) list.add(k);
      return list;
    }
  }

  private final byte[] in;
  private int pos;
  private int page;
  private String strings = "";

  private Wbxml(byte[] in) { this.in = in; }

  /** Reads a document and returns its root element. */
  static El decode(byte[] bytes) throws IOException {
    Wbxml r = new Wbxml(bytes);
    r.pos = 1; // version
    if (r.mb() == 0) r.mb(); // public id, literal ones name a string table entry
    r.mb(); // charset; strings are read as ISO-8859-1
    int n = r.mb();
    r.strings = new String(bytes, r.pos, n, StandardCharsets.ISO_8859_1);
    r.pos += n;
    El doc = new El("");
    r.content(doc);
    if (doc.kids.isEmpty()) throw new IOException("no element");
    return doc.kids.get(0);
  }

  private int mb() throws IOException {
    int v = 0, b;
    do {
      if (pos >= in.length) throw new IOException("truncated");
      b = in[pos++] & 0xFF;
      v = (v << 7) | (b & 0x7F);
    } while ((b & 0x80) != 0);
    return v;
  }

  /**
   * Unlike WBXML 1.2, which also defines entity, literal, processing-instruction, extension and
   * attribute tokens, this reader accepts only page switches, END, inline and table strings and
   * opaque data. It throws an IOException for any other global token and for any tag with the
   * attribute bit set.
   */
  private void content(El parent) throws IOException {
    while (pos < in.length) {
      int t = in[pos++] & 0xFF;
      if (t == 0x00) page = in[pos++];
      else if (t == 0x01) return;
      else if (t == 0x03 || t == 0x83 || t == 0xC3) {
        String s;
        if (t == 0x83) {
          int at = mb();
          s = strings.substring(at, strings.indexOf('\0', at));
        } else {
          int end = pos, len;
          if (t == 0xC3) { len = mb(); end = pos + len; } else { while (in[end] != 0) end++; len = end - pos; end++; }
          s = new String(in, pos, len, StandardCharsets.ISO_8859_1);
          pos = end;
        }
        parent.text = parent.text == null ? s : parent.text + s;
      } else if ((t & 0x3F) < 5 || (t & 0x80) != 0) throw new IOException("unsupported token " + t);
      else {
        String[] names = page < PAGES.length ? PAGES[page] : new String[0];
        int i = (t & 0x3F) - 5;
        El e = parent.add(i < names.length ? names[i] : page + ":" + (t & 0x3F));
        if ((t & 0x40) != 0) content(e);
      }
    }
  }

  /** Writes a SyncML 1.2 document: WBXML 1.2, public id 0x1201, UTF-8 charset, text as opaque. */
  static byte[] encode(El root) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(0x02);
    out.writeBytes(new byte[] {(byte) 0xA4, 0x01, 0x6A, 0x00});
    write(out, root, new int[1]);
    return out.toByteArray();
  }

  private static void write(ByteArrayOutputStream out, El e, int[] page) {
    int[] pt = TOKENS.get(e.name);
    if (pt[0] != page[0]) {
      out.write(0x00);
      out.write(page[0] = pt[0]);
    }
    boolean content = e.text != null || !e.kids.isEmpty();
    out.write(pt[1] | (content ? 0x40 : 0));
    if (!content) return;
    if (e.text != null) {
      byte[] b = e.text.getBytes(StandardCharsets.ISO_8859_1);
      out.write(0xC3);
      for (int shift = 28; shift > 0; shift -= 7)
        if (b.length >> shift != 0) out.write(0x80 | (b.length >> shift) & 0x7F);
      out.write(b.length & 0x7F);
      out.writeBytes(b);
    }
    for (El k : e.kids) write(out, k, page);
    out.write(0x01);
  }
}
