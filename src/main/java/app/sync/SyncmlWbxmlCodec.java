/*
 * Decodes WBXML-encoded SyncML and DevInf documents into a tree of WbxmlNode objects held in
 * rootNodes, and builds and encodes such trees back to WBXML. decode copies the input, reads the
 * version, public id, charset and string table, and picks a default code page from the public id.
 * parseElements then reads tags and text recursively into the tree, which findNode, getTagString
 * and the other accessors query afterwards. For output, a caller starts with buildSyncMlHeader or
 * buildDevInfHeader, adds nodes through the add methods into the returned child vectors, then
 * calls encode, which writes the header and walks the tree with writeNodes. Position, code pages
 * and version live in instance fields shared by these steps, so each decode or build call resets
 * them and replaces the previous tree.
 */
package app.sync;


import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Each decode, buildSyncMlHeader or buildDevInfHeader call clears rootNodes and resets the
 * code-page fields, so one instance holds one document at a time.
 */
final class SyncmlWbxmlCodec
{

  /**
   * The six public id strings are upper-cased once here so decode can match a parsed id
   * case-insensitively by upper-casing it too; an input of -//syncml//dtd syncml 1.2//en therefore
   * matches PUB_SYNCML_12.
   */
  private static final String PUB_SYNCML_10 =
    "-//SYNCML//DTD SyncML 1.0//EN".toUpperCase();

  private static final String PUB_SYNCML_11 =
    "-//SYNCML//DTD SyncML 1.1//EN".toUpperCase();

  private static final String PUB_SYNCML_12 =
    "-//SYNCML//DTD SyncML 1.2//EN".toUpperCase();

  private static final String PUB_DEVINF_10 =
    "-//SYNCML//DTD DevInf 1.0//EN".toUpperCase();

  private static final String PUB_DEVINF_11 =
    "-//SYNCML//DTD DevInf 1.1//EN".toUpperCase();

  private static final String PUB_DEVINF_12 =
    "-//SYNCML//DTD DevInf 1.2//EN".toUpperCase();

  // ----------------------------------------------------------------
  // Document structure
  // ----------------------------------------------------------------

  private Vector rootNodes = new Vector();

  // ----------------------------------------------------------------
  // Raw WBXML buffer (set during decode)
  // ----------------------------------------------------------------

  private byte[] data = null;

  /**
   * Length of the copied input; readInlineString bounds opaque data against it, while advance and
   * peek use data.length, which decode makes equal to it.
   */
  private int dataLength = 0;

  // ----------------------------------------------------------------
  // String table
  // ----------------------------------------------------------------

  private byte[] stringTable = null;

  /**
   * Byte count of the string table as declared in the header; stringTable is one byte longer and
   * stays null when this is 0, so lookups check offsets against this value before touching the
   * array.
   */
  private int stringTableLength = 0;

  // ----------------------------------------------------------------
  // Decoder state
  // ----------------------------------------------------------------

  private int position = 0;

  /**
   * Page stamped on each node parseElements creates and changed by switchCodePage; encode reuses
   * it to track the page last written, so a switch token is emitted only when a node's page
   * differs.
   */
  private int currentCodePage = 0;

  /**
   * Page that decode derives from the public id (2 for the DevInf ids, otherwise 0) and that the
   * builders set; an explicit switch to page 0 in the input maps back to this page, and encode
   * uses it to choose between the SyncML and DevInf ids.
   */
  private int defaultCodePage = 0;

  /**
   * Used only by the add methods: page of the most recently added node, so the size estimate
   * counts two switch bytes each time consecutive additions change page.
   */
  private int lastCodePage = 0;

  /**
   * After decode, the input length; after a build, a running estimate of the encoded size, started
   * at the header size and increased by each add call.
   */
  int encodedLength = 0;

  /**
   * Set false only when the header scan finds no byte 0x00 to 0x02, and true once one is found;
   * later header or tree failures leave it true.
   */
  private boolean valid = true;

  /**
   * 1, 2 or 3 for the 1.0, 1.1 and 1.2 families of public ids; decode derives it from the header,
   * the builders set it from their argument, and encode uses it to pick the public id string.
   */
  private int version = 0;

  /**
   * Numeric public id from the header, or 0 when the header gives the id as a string-table offset
   * instead.
   */
  private int publicIdCode = 0;

  /**
   * String-table offset of the public id, read when the header's public id byte is 0 and resolved
   * only after the string table has been copied.
   */
  private int publicIdOffset = 0;

  /**
   * Charset number read from WBXML 1.1 and later headers; a 1.0 header leaves it unchanged.
   */
  private int charset = 0;

  // ----------------------------------------------------------------
  // Constructor
  // ----------------------------------------------------------------

  protected SyncmlWbxmlCodec() { }

  // ================================================================
  // decode()
  // ================================================================

  protected final boolean decode(byte[] src, int len)
  {
    // Returns true only when the header parses and the element tree yields at least one root node;
    // the first len bytes of src are copied, so src must hold at least that many.
    int i;
    int m;
    int n;
    IntHolder result;
    StringHolder pubIdHolder;
    String pubId;
    String pubIdTok;

    if(data != null) data = null;
    dataLength = len;
    encodedLength = len;
    data = new byte[dataLength];
    // arraycopy throws if src is shorter than len, before any header byte is read.
    System.arraycopy(src, 0, data, 0, dataLength);
    // Clearing here means a failed decode leaves an empty or partial tree, never the previous
    // document.
    rootNodes.removeAllElements();

    if(stringTable != null) stringTable = null;
    stringTable = null;
    stringTableLength = 0;
    position = 0;
    defaultCodePage = 0;
    currentCodePage = 0;

    i = 0;
    // Bytes before the first version byte (0x00 to 0x02, WBXML 1.0 to 1.2) are skipped. If none
    // is found, position stays 0 and the check below fails. An empty buffer gives -1 there.
    while(i < dataLength)
      {
        n = data[i] & 0xFF;
        if(n <= 0x02) { position = i; break; }
        i++;
      }

    n = peek();
    if(n < 0x00 || n > 0x02)
      {
        valid = false;
        return false;
      }

    valid = true;

    // m keeps the version byte for the charset step below; its high nibble plus one is the major
    // version and its low nibble the minor, so 0x02 gives i = 1 and n = 2, that is 1.2.
    m = peek();
    n = m & 0x0F;
    i = m;
    i = i >> 4;
    i = i + 1;

    // only WBXML versions 1.0 to 1.2 are accepted
    boolean ok = false;

    if(i == 1 && n <= 2)
      ok = advance(1);

    if(ok)
      {
        result = new IntHolder();
        result.value = 0;

        publicIdCode = 0;
        publicIdOffset = 0;
        // A zero byte here means the public id is given as a string-table index rather than as a
        // number.
        n = peek();

        if(n == 0)
          {
            // The table has not been read yet, so only the index is stored now and resolved after
            // the copy below.
            ok = advance(1);
            if(ok)
              {
                ok = readMbInt(result);
                if(ok)
                  publicIdOffset = result.value;
              }
          }
        else
          {
            ok = readMbInt(result);
            if(ok)
              publicIdCode = result.value;
            if(ok)
              {
                // 0xFD2, 0xFD4, 0x1023 and 0x1203 select default page 2, with 0x1023 and 0x1203
                // both giving version 3; 0xFD1, 0xFD3 and 0x1201 give versions 1 to 3 on page 0,
                // and any other code keeps the previous version.
                if(publicIdCode == 0xFD2 ||
                   publicIdCode == 0xFD4 ||
                   publicIdCode == 0x1203 ||
                   publicIdCode == 0x1023)
                  {
                    switch(publicIdCode)
                      {
                      case 0xFD2: version = 1; break;
                      case 0xFD4: version = 2; break;
                      case 0x1023: version = 3; break;
                      case 0x1203: version = 3; break;
                      default: version = 1; break;
                      }
                    defaultCodePage = 2;
                  }
                else
                  {
                    switch(publicIdCode)
                      {
                      case 0xFD1: version = 1; break;
                      case 0xFD3: version = 2; break;
                      case 0x1201: version = 3; break;
                      default: break;
                      }
                    defaultCodePage = 0;
                  }
              }
          }
      }

    // Strings are always decoded as ISO-8859-1; charset is only stored. WBXML 1.0 has no charset.
    if(ok && m != 0x00)
      {
        result = new IntHolder();
        ok = readMbInt(result);
        if(ok)
          charset = result.value;
      }

    if(ok)
      {
        stringTable = null;
        result = new IntHolder();
        // The string table length follows the charset, and the table bytes follow that length
        // directly.
        ok = readMbInt(result);
        if(ok)
          {
            stringTableLength = result.value;
            if(stringTableLength < 0)
              ok = false;
            else if(stringTableLength > 0)
              {
                // Written as a subtraction so a huge declared length cannot overflow position plus
                // length; a table running past the input fails the decode.
                if(stringTableLength > data.length - position)
                  ok = false;
                else
                  {
                    // The extra zero byte after the table terminates its last string for
                    // latin1Tail scans.
                    stringTable = new byte[stringTableLength + 1];
                    stringTable[stringTableLength] = 0;
                    i = 0;
                    while(i < stringTableLength)
                      {
                        n = data[position + i] & 0xFF;
                        stringTable[i] = (byte)n;
                        i = i + 1;
                      }
                    // Cannot fail here, since the length was checked against the remaining bytes
                    // above.
                    advance(stringTableLength);
                  }
              }

            if(ok)
              {
                // Runs only for a string public id; a numeric id already set version and default
                // page above.
                if(publicIdCode == 0)
                  {
                    BooleanHolder isLiteral = new BooleanHolder();
                    pubIdHolder = new StringHolder();
                    if(publicIdCode > 0)
                      {
                        pubIdHolder.value =
                          Integer.toString(publicIdCode);
                        isLiteral.flag = false;
                      }
                    else
                      {
                        // An offset equal to the table length is allowed and yields an empty id,
                        // which matches no constant and selects page 0.
                        if(publicIdOffset < 0 ||
                           publicIdOffset > stringTableLength)
                          ok = false;
                        else
                          {
                            n = stringTableLength - publicIdOffset;
                            byte[] buf = new byte[stringTableLength];
                            i = 0;
                            // Copies up to the first zero byte or the table end; a table holding
                            // -//SYNCML//DTD SyncML 1.2//EN at offset 0 gives those 29 bytes as
                            // the id.
                            while(i < n)
                              {
                                m = stringTable[publicIdOffset + i];
                                if(m == 0) break;
                                buf[i] = (byte)m;
                                i = i + 1;
                              }
                            pubIdHolder.value = new String(buf, 0, i);
                            isLiteral.flag = true;
                          }
                      }

                    if(ok)
                      {
                        pubId = pubIdHolder.value;
                        String cmp1 = PUB_DEVINF_10;
                        String cmp2 = PUB_SYNCML_10;
                        String cmp3 = PUB_DEVINF_11;
                        String cmp4 = PUB_SYNCML_11;
                        String cmp5 = PUB_DEVINF_12;
                        String cmp6 = PUB_SYNCML_12;
                        pubIdTok = pubId.toUpperCase();

                        // Upper-casing makes the match case-insensitive; the DevInf ids select
                        // page 2, the SyncML ids page 0, and an unknown id keeps the previous
                        // version with page 0.
                        if(pubIdTok.equals(cmp1) ||
                           pubIdTok.equals(cmp3) ||
                           pubIdTok.equals(cmp5))
                          {
                            if(pubIdTok.equals(cmp5)) version = 3;
                            else if(pubIdTok.equals(cmp3)) version = 2;
                            else if(pubIdTok.equals(cmp1)) version = 1;
                            defaultCodePage = 2;
                          }
                        else if(pubIdTok.equals(cmp6))
                          { version = 3; defaultCodePage = 0; }
                        else if(pubIdTok.equals(cmp4))
                          { version = 2; defaultCodePage = 0; }
                        else if(pubIdTok.equals(cmp2))
                          { version = 1; defaultCodePage = 0; }
                        else
                          defaultCodePage = 0;

                        // Decoding starts on the default page, so nodes before any switch token
                        // get that page.
                        currentCodePage = defaultCodePage;
                      }
                  }
                else
                  {
                    currentCodePage = defaultCodePage;
                  }
              }
          }
      }

    if(!ok) return false;
    try
      {
        // parseElements recurses once per nesting level, so deeply nested input can exhaust the
        // stack; that error is caught and reported as a failed decode.
        ok = parseElements(rootNodes, null, 0);
      }
    catch(StackOverflowError e)
      {
        ok = false;
      }
    if(!ok) return false;
    i = rootNodes.size();
    // A valid header with no elements after it still fails.
    if(i == 0) return false;
    return true;
  }

  // ================================================================
  // advance()
  // ================================================================

  private boolean advance(int n)
  {
    // Compares against the remaining byte count instead of position + n so a large n cannot
    // overflow; moving exactly to the end is allowed, after which peek returns -1, and on failure
    // position is unchanged.
    if(n < 0 || n > data.length - position) return false;
    position += n;
    return true;
  }

  private int peek()
  {
    // -1 marks the end of input; callers treat it as an unknown token, and the advance that
    // follows then fails.
    if(position < 0 || position >= data.length) return -1;
    return data[position] & 0xFF;
  }

  // ================================================================
  // Standalone helpers
  // ================================================================

  private static int stringLength(byte[] buf, int _off)
  {
    // Counts bytes from _off up to the first zero byte; for 'a', 'b', 0 it returns 2, which
    // skipAttributeValue turns into a skip of 3 including the terminator.
    int len = 0;
    int max = buf.length - _off;
    int i = 0;
    while(i < max)
      {
        if((buf[_off + i] & 0xFF) == 0) return i;
        i = i + 1;
      }
    return len;
  }

  private static char[] latin1Tail(byte[] buf, int offset)
  {
    String s = null;
    int len = buf.length - offset;
    // the string ends at the first NUL byte
    int end = 0;
    while(end < len && buf[offset + end] != 0) end = end + 1;
    // Every Java platform must support ISO-8859-1, which maps each byte to one char, so the result
    // has exactly end chars.
    try { s = new String(buf, offset, end, "ISO-8859-1"); }
    catch(UnsupportedEncodingException e) { e.printStackTrace(); }
    return s.toCharArray();
  }

  private static char[] latin1Range(byte[] buf, int offset, int length)
  {
    String s = null;
    // Reads exactly length bytes, zero bytes included, unlike latin1Tail.
    try { s = new String(buf, offset, length, "ISO-8859-1"); }
    catch(UnsupportedEncodingException e) { e.printStackTrace(); }
    return s.toCharArray();
  }

  // ================================================================
  // readMbInt()
  // ================================================================

  private boolean readMbInt(IntHolder result)
  {
    int m;
    // Reads a big-endian number in 7-bit groups, a set 0x80 bit meaning another byte follows; 0x81
    // 0x20 gives (1 << 7) | 0x20 = 160. Past the end peek gives -1, whose 0x80 bit is set, so the
    // next advance fails and false is returned.
    result.value = 0;

    for(;;)
      {
        m = peek();
        result.value = (result.value << 7) | (m & 0x7F);
        if((m & 0x80) == 0)
          return advance(1);
        if(!advance(1)) return false;
      }
  }

  // ================================================================
  // parseElements()
  // ================================================================

  private boolean parseElements(Vector parent, WbxmlNode context,
                                int depth)
  {
    // Reads sibling elements into parent; context is the node whose content is being read and
    // receives any text. A nested call never consumes the END that closes its context: it returns
    // on that END, and the caller, seeing hasChildren set, consumes it and continues with the next
    // sibling.
    IntHolder tokenResult = new IntHolder();
    CharArrayHolder strHolder = new CharArrayHolder();
    IntHolder offsetResult = new IntHolder();

    boolean hasChildren = false;
    offsetResult.value = 0;

    boolean ok;
    int _tkn;

    for(;;)
      {
        ok = true;

        // skip processing instructions, attributes and extensions
        while(ok)
          {
            // 0x43 starts a processing instruction, which parseContent skips through its closing
            // END.
            if(peek() == 0x43)
              {
                ok = parseContent();
                continue;
              }

            _tkn = peek();
            // Tokens 0x40-0x42, 0x80-0x82 and 0xC0-0xC2 carry no element data and are skipped with
            // whatever payload skipAttributeValue reads for each.
            boolean isAttr = (_tkn == 0x40 || _tkn == 0x41 || _tkn == 0x42);
            if(!isAttr) isAttr = (_tkn == 0x80 || _tkn == 0x81 || _tkn == 0x82);
            if(!isAttr) isAttr = (_tkn == 0xC0 || _tkn == 0xC1 || _tkn == 0xC2);

            if(isAttr)
              {
                ok = skipAttributeValue();
                continue;
              }

            // Only 0x02 remains to skip here; anything else is handled below as a tag, string,
            // page switch or END.
            if(peek() != 0x02) break;
            ok = skipExtension();
          }

        if(!ok) break;
        tokenResult.value = peek();

        if(tokenResult.value != 0x01)
          {
            // 0x03 and 0x83 are NUL-terminated inline and string-table text; 0xC3 is
            // length-prefixed opaque data.
            boolean isStr = (tokenResult.value == 0x03 ||
                             tokenResult.value == 0x83);
            isStr = isStr || (tokenResult.value == 0xC3);

            if(!isStr)
              {
                boolean isSw = (tokenResult.value == 0x00);
                if(isSw)
                  {
                    // A page switch changes currentCodePage for the tags that follow and keeps
                    // reading at the same level.
                    ok = switchCodePage();
                    if(!ok) return false;
                    continue;
                  }

                // The low six bits are the tag, and bits 0x40 and 0x80 flag content and
                // attributes; 0x6D, for example, is tag 0x2D with content and no attributes.
                int tagId = tokenResult.value & 0x3F;
                WbxmlNode node = new WbxmlNode(tagId, currentCodePage);

                parent.addElement(node);

                // With attributes, parseContent steps over the tag token itself and then skips the
                // attribute list through its END.
                if((tokenResult.value & 0x80) != 0)
                  ok = parseContent();
                else
                  ok = advance(1);
                if(!ok) return false;

                // Only a tag with the content bit has children or text; at depth 0 a tag without
                // it is the whole document, so parsing stops.
                if((tokenResult.value & 0x40) != 0)
                  {
                    // Children go into the new node's own vector with the node as context, one
                    // level deeper.
                    ok = parseElements(node.children, node, depth + 1);
                    hasChildren = true;
                  }
                else if(depth == 0) break;

                if(!ok) return false;
                continue;
              }

            // text content of the enclosing element
            if(depth == 0) return false;

            // Text at depth 0 has no enclosing element and fails. stringInline records the form
            // read, true for 0x03 or 0x83 and false for opaque 0xC3, so writeNodes writes the same
            // form back.
            boolean isRef = (tokenResult.value == 0x03 ||
                             tokenResult.value == 0x83);
            if(isRef)
              ok = readStringRef(strHolder, offsetResult);
            else
              ok = readInlineString(strHolder, offsetResult);
            if(!ok) return false;

            // Only one text item is kept per element; returning here leaves the element's END for
            // the caller to consume.
            context.text = strHolder.value;
            context.stringInline = isRef;
            return true;
          }

        // END token
        if(!hasChildren) return depth > 0;
        // An END with hasChildren clear closes this level and is left for the caller, giving false
        // at depth 0; with it set, the END closes the child just read, so the flag is cleared and
        // the END consumed before the next sibling, except at depth 0, where parsing ends.
        hasChildren = false;
        if(depth == 0) break;
        if(!advance(1)) return false;
      }

    // At depth 0 after the root's closing END, hasChildren was just cleared, and after a root tag
    // without content it was never set, so both paths return true.
    return !hasChildren;
  }

  // ================================================================
  // Skipping helpers
  // ================================================================

  private boolean skipAttributeValue()
  {
    // 0xC0-0xC2 are a single byte; 0x40-0x42 are followed by a NUL-terminated string, skipped with
    // its terminator; 0x80-0x82 are followed by a multi-byte integer n and then n skipped bytes.
    int t = peek();
    boolean isInline = (t == 0xC0 || t == 0xC1 || t == 0xC2);
    int len;
    IntHolder r;

    if(isInline)
      {
        if(!advance(1)) return false;
      }
    else
      {
        t = peek();
        boolean isRs = (t == 0x40 || t == 0x41 || t == 0x42);
        if(isRs)
          {
            if(!advance(1)) return false;
            len = stringLength(data, position);
            if(!advance(len + 1)) return false;
          }
        else
          {
            r = new IntHolder();
            r.value = 0;
            if(!advance(1)) return false;
            if(!readMbInt(r)) return false;
            len = r.value;
            if(!advance(len)) return false;
          }
      }
    return true;
  }

  private boolean skipExtension()
  {
    // Steps over the token and one multi-byte integer, whose value is discarded.
    IntHolder r = new IntHolder();
    r.value = 0;
    if(!advance(1)) return false;
    if(!readMbInt(r)) return false;
    return true;
  }

  // ================================================================
  // parseContent()
  // ================================================================

  private boolean parseContent()
  {
    // Consumes tokens until an END, which it also consumes, skipping strings, extensions and page
    // switches on the way; text read here is discarded, but page switches still change
    // currentCodePage. Input that ends first makes an advance fail, so the loop returns false
    // rather than running on.
    CharArrayHolder tempStr = new CharArrayHolder();
    IntHolder tempLen = new IntHolder();
    tempLen.value = 0;

    boolean ok;
    do
      {
        if(peek() == 0x01)
          return advance(1);

        ok = true;

        // Any byte not matched below, including a tag token, is stepped over one byte at a time.
        int t = peek();

        boolean isAttr = false;
        if(t == 0x40 || t == 0x41 || t == 0x42) isAttr = true;
        if(!isAttr && (t == 0x80 || t == 0x81 || t == 0x82))
          isAttr = true;
        if(!isAttr && (t == 0xC0 || t == 0xC1 || t == 0xC2))
          isAttr = true;

        if(t == 0x03 || t == 0x83)
          ok = readStringRef(tempStr, tempLen);
        else if(isAttr)
          ok = skipAttributeValue();
        else if(t == 0x02)
          ok = skipExtension();
        else if(t == 0xC3)
          ok = readInlineString(tempStr, tempLen);
        else if((t & 0x3F) == 0x04)
          {
            // Any token whose low bits are 0x04 (0x04, 0x44, 0x84, 0xC4) is followed by one
            // multi-byte integer, read into tempLen and dropped.
            if(!advance(1)) return false;
            if(!readMbInt(tempLen)) return false;
          }
        else if(t == 0x00)
          ok = switchCodePage();
        else
          ok = advance(1);
      }
    while(ok);
    return ok;
  }

  // ================================================================
  // readStringRef() / readInlineString()
  // ================================================================

  private boolean readStringRef(CharArrayHolder result,
                                IntHolder outLen)
  {
    int refOffset;

    // 0x03: the string sits inline in data up to a zero byte; advancing its length plus one skips
    // the terminator, and a string with no terminator before the end fails that advance.
    if(peek() == 0x03)
      {
        if(!advance(1)) return false;
        refOffset = position;
        result.value = latin1Tail(data, refOffset);
        outLen.value = result.value.length;
        if(!advance(outLen.value + 1)) return false;
      }
    else
      {
        // 0x83: a multi-byte offset into the string table, which must be below stringTableLength;
        // the text runs to the next zero byte, at latest the extra zero after the table, and
        // position moves only past the offset.
        IntHolder refResult = new IntHolder();
        refResult.value = 0;
        if(!advance(1)) return false;
        if(!readMbInt(refResult)) return false;
        refOffset = refResult.value;
        if(refOffset < 0 || refOffset >= stringTableLength) return false;

        result.value = latin1Tail(stringTable, refOffset);
        outLen.value = result.value.length;
      }
    return true;
  }

  private boolean readInlineString(CharArrayHolder result,
                                   IntHolder outLen)
  {
    // Opaque form: a multi-byte length, then exactly that many bytes; a length larger than the
    // bytes left fails before any copy, and 0xC3 0x03 'a' 'b' 'c' yields "abc".
    if(!advance(1)) return false;
    if(!readMbInt(outLen)) return false;
    if(outLen.value < 0 ||
       outLen.value > dataLength - position) return false;

    result.value = latin1Range(data, position, outLen.value);

    return advance(outLen.value);
  }

  // ================================================================
  // switchCodePage()
  // ================================================================

  private boolean switchCodePage()
  {
    // Skips the 0x00 token and reads the next byte as the page; a page byte of 0 becomes
    // defaultCodePage, so in a DevInf document (default 2) an explicit switch to page 0 yields
    // page 2.
    if(!advance(1)) return false;
    if(position >= data.length) return false;
    currentCodePage = (byte)data[position];
    if(currentCodePage == 0) currentCodePage = defaultCodePage;
    return advance(1);
  }

  // ================================================================
  // Accessors
  // ================================================================

  protected final Vector getRootChildren()
  {
    // Searches the whole tree depth-first for the first page-0 node with tag 0x2C, the tag
    // buildSyncMlHeader gives its header node, and returns that node's child vector, or null if
    // there is none.
    WbxmlNode found = findNode(null, 0x2C, 0);
    if(found != null) return found.children;
    return null;
  }

  protected final boolean getTagString(Vector parent, int tag, int cp,
                                       StringHolder result)
  {
    // Finds the first match at any depth below parent, or below rootNodes when parent is null; a
    // node without text counts as missing, and result is then set to the empty string.
    WbxmlNode node = findNode(parent, tag, cp);
    if(node != null && node.text != null)
      {
        result.value = String.valueOf(node.text);
        return true;
      }
    result.value = "";
    return false;
  }

  protected final boolean getTagInt(Vector parent, int tag, int cp,
                                    IntHolder result)
  {
    StringHolder foundText = new StringHolder();
    // Integer.parseInt throws NumberFormatException for text that is not a decimal int, such as an
    // empty string; when the tag is missing, result is left unchanged and false is returned.
    boolean found = getTagString(parent, tag, cp, foundText);
    if(found)
      {
        result.value = Integer.parseInt(foundText.value);
        return true;
      }
    return false;
  }

  // ================================================================
  // findChild() / findNode()
  // ================================================================

  protected static WbxmlNode findChild(Vector parent, int tag)
  {
    // Looks only at direct children and only on page 0, returning the first match or null; parent
    // must not be null.
    WbxmlNode found = null;
    Enumeration e = parent.elements();
    while(e.hasMoreElements())
      {
        WbxmlNode n = (WbxmlNode)e.nextElement();
        if(n.tag == tag && n.codePage == 0) { found = n; break; }
      }
    return found;
  }

  protected final WbxmlNode findNode(Vector parent, int tag,
                                              int cp)
  {
    // Pre-order depth-first search: each node is tested before its subtree, so a match nested
    // under an earlier sibling wins over a later sibling. A null parent starts from rootNodes.
    WbxmlNode found = null;
    Vector searchIn;
    if(parent != null) searchIn = parent;
    else searchIn = rootNodes;

    Enumeration e = searchIn.elements();
    while(e.hasMoreElements())
      {
        WbxmlNode n = (WbxmlNode)e.nextElement();
        if(n.tag == tag && n.codePage == cp) { found = n; break; }

        WbxmlNode child = findNode(n.children, tag, cp);
        if(child != null) { found = child; break; }
      }
    return found;
  }

  // ================================================================
  // buildSyncMlHeader()
  // ================================================================

  protected final Vector buildSyncMlHeader(int ver,
                                           String sessionId,
                                           int msgId,
                                           String targetLocUri,
                                           String sourceLocUri,
                                           String credData,
                                           String sourceLocName,
                                           int maxMsgSize,
                                           int maxObjSize,
                                           String authType,
                                           String authFormat,
                                           boolean omitCred)
  {
    // Sets the version encode uses to pick the public id; for ver outside 1 to 3 the id is empty
    // and no version nodes are added.
    this.version = ver;

    String _pub;
    if(ver == 3) _pub = "-//SYNCML//DTD SyncML 1.2//EN";
    else if(ver == 2) _pub = "-//SYNCML//DTD SyncML 1.1//EN";
    else if(ver == 1) _pub = "-//SYNCML//DTD SyncML 1.0//EN";
    else _pub = "";

    // Starts the size estimate with the header encode writes: four fixed bytes, the length integer
    // and the id, so ver 3 gives 4 + 1 + 29 = 34.
    encodedLength = _pub.length() + 4 + mbIntLength(_pub.length());
    lastCodePage = 0;
    defaultCodePage = 0;
    rootNodes.removeAllElements();

    // addNode returns the child vector of the node it created, so each result is passed as parent
    // to add that node's children.
    Vector syncNode = addNode(null, 0x2D, 0, null, 0);
    Vector syncHdr = addNode(syncNode, 0x2C, 0, null, 0);

    if(ver == 3) { addNode(syncHdr, 0x31, 0, "1.2".toCharArray(), "1.2".length()); }
    else if(ver == 2) { addNode(syncHdr, 0x31, 0, "1.1".toCharArray(), "1.1".length()); }
    else if(ver == 1) { addNode(syncHdr, 0x31, 0, "1.0".toCharArray(), "1.0".length()); }
    if(ver == 3) { addNode(syncHdr, 0x32, 0, "SyncML/1.2".toCharArray(), "SyncML/1.2".length()); }
    else if(ver == 2) { addNode(syncHdr, 0x32, 0, "SyncML/1.1".toCharArray(), "SyncML/1.1".length()); }
    else if(ver == 1) { addNode(syncHdr, 0x32, 0, "SyncML/1.0".toCharArray(), "SyncML/1.0".length()); }

    // sessionId, the two locUri strings and sourceLocName must be non-null, and authType,
    // authFormat and credData too unless omitCred is set, since each is converted with
    // toCharArray.
    addNode(syncHdr, 0x25, 0, sessionId.toCharArray(), sessionId.length());

    String msgIdStr = Integer.toString(msgId);
    addNode(syncHdr, 0x1B, 0, msgIdStr.toCharArray(), msgIdStr.length());

    Vector sourceNode = addNode(syncHdr, 0x27, 0, null, 0);
    addNode(sourceNode, 0x17, 0, sourceLocUri.toCharArray(), sourceLocUri.length());
    addNode(sourceNode, 0x16, 0, sourceLocName.toCharArray(), sourceLocName.length());

    Vector targetNode = addNode(syncHdr, 0x2E, 0, null, 0);
    addNode(targetNode, 0x17, 0, targetLocUri.toCharArray(), targetLocUri.length());

    Vector metaHdr = addNode(syncHdr, 0x1A, 0, null, 0);

    String sizeStr = Integer.toString(maxMsgSize);
    // The size entries in the meta block are on page 1, so adding them makes the estimate count
    // page switches to page 1 and back.
    addNode(metaHdr, 0x0C, 1, sizeStr.toCharArray(), sizeStr.length());

    if(ver > 1 && maxObjSize != -1)
      {
        sizeStr = Integer.toString(maxObjSize);
        addNode(metaHdr, 0x15, 1, sizeStr.toCharArray(), sizeStr.length());
      }

    // With omitCred set, the whole block is left out.
    if(!omitCred)
      {
        Vector cred = addNode(syncHdr, 0x0E, 0, null, 0);
        Vector credMeta = addNode(cred, 0x1A, 0, null, 0);
        addNode(credMeta, 0x13, 1, authType.toCharArray(), authType.length());
        addNode(credMeta, 0x07, 1, authFormat.toCharArray(), authFormat.length());
        addNode(cred, 0x0F, 0, credData.toCharArray(), credData.length());
      }

    // The body is appended to the root after the header, and its child vector is returned for the
    // caller to fill.
    Vector syncBody = addNode(syncNode, 0x2B, 0, null, 0);
    return syncBody;
  }

  // ================================================================
  // buildDevInfHeader()
  // ================================================================

  protected final Vector buildDevInfHeader(int _ver)
  {
    this.version = _ver;

    String _pub;
    if(_ver == 3) _pub = "-//SYNCML//DTD DevInf 1.2//EN";
    else if(_ver == 2) _pub = "-//SYNCML//DTD DevInf 1.1//EN";
    else if(_ver == 1) _pub = "-//SYNCML//DTD DevInf 1.0//EN";
    else _pub = "";

    // Same header estimate as for SyncML; ver 3 gives 4 + 1 + 29 = 34.
    encodedLength = _pub.length() + 4 + mbIntLength(_pub.length());
    lastCodePage = 2;
    // Page 2 as default makes encode choose the DevInf id and start on page 2, so no switch
    // precedes the root node.
    defaultCodePage = 2;
    rootNodes.removeAllElements();

    int cp = 2;
    // Returns the root node's child vector for the caller to fill.
    Vector devInf = addNode(null, 0x0A, cp, null, 0);
    return devInf;
  }

  // ================================================================
  // Add-node primitives
  // ================================================================

  protected final Vector addEmptyNode(Vector parent, int tag, int cp)
  {
    return addNode(parent, tag, cp, null, 0);
  }

  protected final Vector addIntNode(Vector parent, int tag, int cp, int ivalue)
  {
    // Stores the decimal text, so getTagInt can read it back; -5 becomes "-5".
    String s = Integer.toString(ivalue);
    return addNode(parent, tag, cp, s.toCharArray(), s.length());
  }

  protected final Vector addStringNode(Vector parent, int tag, int cp,
                                       String value)
  {
    // A null value throws NullPointerException from toCharArray, whereas addTextNode maps null to
    // an empty string.
    return addNode(parent, tag, cp, value.toCharArray(), value.length());
  }

  protected final Vector addNode(Vector parent, int tag, int cp,
                                 char[] text, int textLen)
  {
    // Each node adds two bytes, its token and END, to the estimate.
    encodedLength += 2;

    // A page change from the previously added node adds the switch token and the page byte.
    if(lastCodePage != cp) encodedLength += 2;
    lastCodePage = cp;

    if(text != null)
      {
        // Text adds the 0xC3 token, the bytes and the length integer: "1.2" gives 2 + (3 + 1) + 1
        // = 7, matching token, 0xC3, 0x03, three bytes and END as writeNodes emits them.
        encodedLength += textLen + 1;
        encodedLength += mbIntLength(textLen);
      }

    WbxmlNode node = new WbxmlNode(tag, cp);
    Vector children = node.children;

    if(text != null)
      {
        // The text is copied, so later changes to the caller's array do not reach the node;
        // textLen must not exceed text.length.
        node.text = new char[textLen];
        System.arraycopy(text, 0, node.text, 0, textLen);
      }

    // A null parent makes the node a new root entry.
    if(parent == null) rootNodes.addElement(node);
    else parent.addElement(node);

    return children;
  }

  protected final void addTextNode(Vector parent, int tag, String value)
  {
    // Always uses page 2 and returns nothing, so children cannot be attached through this call;
    // null text is stored as an empty string.
    if(value == null) value = "";

    int ln = value.length();
    encodedLength += 2;
    int cp = 2;

    if(lastCodePage != cp) encodedLength += 2;
    lastCodePage = cp;

    // Counts the text plus two bytes, without the length integer that addNode adds.
    encodedLength += ln + 2;

    WbxmlNode node = new WbxmlNode(tag, cp);
    node.text = value.toCharArray();

    if(parent == null) rootNodes.addElement(node);
    else parent.addElement(node);
  }

  // ================================================================
  // encode()
  // ================================================================

  protected final void encode(ByteArrayOutputStream _out, IntHolder _rc)
  {
    // writeNodes compares each node's page with currentCodePage, so starting at the default page
    // means no switch token precedes the first node on that page.
    currentCodePage = defaultCodePage;

    String token = "";

    // Version byte, then public id 0 with index 0, which points at the string table, then the
    // charset byte: 4, ISO-8859-1, in which writeNodes writes the text. The public id string that
    // follows is the whole string table.
    _out.write(0x02);
    _out.write(0x00);
    _out.write(0x00);
    _out.write(0x04);

    // defaultCodePage 0 selects the SyncML id and any other value the DevInf id; with version
    // outside 1 to 3 the id stays empty and a zero length is written.
    if(defaultCodePage == 0)
      {
        if(version == 3) token = "-//SYNCML//DTD SyncML 1.2//EN";
        else if(version == 2) token = "-//SYNCML//DTD SyncML 1.1//EN";
        else if(version == 1) token = "-//SYNCML//DTD SyncML 1.0//EN";
      }
    else
      {
        if(version == 3) token = "-//SYNCML//DTD DevInf 1.2//EN";
        else if(version == 2) token = "-//SYNCML//DTD DevInf 1.1//EN";
        else if(version == 1) token = "-//SYNCML//DTD DevInf 1.0//EN";
      }

    int len = token.length();
    writeMbInt(len, _out);

    byte[] buf;
    buf = token.getBytes();
    _out.write(buf, 0, buf.length);

    // skipEmpty false means text nodes not read from 0x03 or 0x83 strings are written in opaque
    // form.
    writeNodes(_out, rootNodes, false);

    // Reports the stream's total size, which also counts any bytes already in _out before this
    // call.
    _rc.value = _out.size();
  }

  // ================================================================
  // Encoding helpers
  // ================================================================

  private static int mbIntLength(int value)
  {
    // One byte below 128, two below 16384, three below 2097152, four below 2^28, else five.
    // Negative values report one byte.
    int _count = 1;
    int _limit = 5;
    // For 200: not below 128 but below 16384, so 2 is returned.
    for(int i = 1; i < 5; i++)
      {
        _count = (_count << 7);
        if(value < _count) return i;
      }
    return _limit;
  }

  private static void encodeMbInt(int n, ByteArrayHolder result,
                                  IntHolder pos)
  {
    // Writes the groups most significant first, setting 0x80 on all but the last byte: 160 has
    // length 2, 160 >> 7 = 1 gives 0x81, and 160 & 0x7F gives 0x20, the bytes readMbInt turns back
    // into 160.
    int length = mbIntLength(n);
    byte[] bytes = new byte[length];

    int i = 1;
    while(i <= length)
      {
        int _shift = (length - i) * 7;
        int _val = n >> _shift;

        if(length == i) _val = _val & 0x7F;
        else _val = (_val & 0x7F) | 0x80;

        bytes[i - 1] = (byte)_val;
        i = i + 1;
      }

    result.bytes = bytes;
    pos.value = length;
  }

  private static void writeMbInt(int value, ByteArrayOutputStream out)
  {
    IntHolder pos = new IntHolder();
    ByteArrayHolder result = new ByteArrayHolder();
    pos.value = 0;

    encodeMbInt(value, result, pos);

    // The cast makes the call use OutputStream's write, which declares IOException, so this catch
    // compiles; a failure is only logged.
    try { ((OutputStream)out).write(result.bytes, 0, pos.value); }
    catch(IOException e)
      {
        String msg = e.getClass().getName() + ":" + e.getMessage() +
                     "[SCLParser::writeMBInt]";
        Logger.writeTrace(msg);
      }
  }

  private void writeNodes(ByteArrayOutputStream out, Vector nodes,
                          boolean skipEmpty)
  {
    // Writes each node in order, recursing into children; currentCodePage is not restored after a
    // subtree, so later siblings compare against the page last written.
    Enumeration e = nodes.elements();
    while(e.hasMoreElements())
      {
        WbxmlNode node = (WbxmlNode)e.nextElement();

        boolean switcher = false;
        if(node.codePage != currentCodePage) switcher = true;
        if(switcher)
          {
            // Page switch: 0x00, then the page byte.
            out.write(0x00);
            out.write(node.codePage);
            currentCodePage = node.codePage;
          }

        int token = node.tag;
        int n = node.children.size();
        // A node with neither children nor text is written as its bare token, with no content bit
        // and no END.
        boolean noContent = (n <= 0 && node.text == null);

        if(noContent)
          {
            out.write(token);
            continue;
          }

        // The content bit 0x40 marks that content and an END follow; tag 0x2D becomes 0x6D.
        byte trueToken = (byte)(token | 0x40);
        out.write(trueToken);
        // Children take precedence: a node with both children and text writes only its children.
        if(node.children.size() > 0)
          {
            writeNodes(out, node.children, skipEmpty);
          }
        else if(!node.stringInline && !skipEmpty)
          {
            // Opaque form: 0xC3, the char count, then the bytes; ISO-8859-1 gives one byte per
            // char, so the count equals the byte count, and empty text gives 0xC3 0x00.
            out.write(0xC3);
            writeMbInt(node.text.length, out);
            byte[] b;
            try
              {
                b = new String(node.text).getBytes("ISO-8859-1");
              }
            catch(UnsupportedEncodingException ex)
              {
                b = new String(node.text).getBytes();
              }
            out.write(b, 0, b.length);
          }
        else
          {
            // Inline form: 0x03, the bytes and a zero terminator, the layout readStringRef reads.
            out.write(0x03);
            byte[] b;
            try
              {
                b = new String(node.text).getBytes("ISO-8859-1");
              }
            catch(UnsupportedEncodingException ex2)
              {
                b = new String(node.text).getBytes();
              }
            out.write(b, 0, b.length);
            out.write(0x00);
          }
        // END closes the node's content.
        out.write(0x01);
      }
  }
}
