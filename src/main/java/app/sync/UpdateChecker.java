/*
 * Asks a server for update version information and passes it to the update state machine.
 * checkForUpdate reads the "AutoUpdate" URL from the Default profile's remote config, sends a GET
 * with its own User-Agent, parses the XML reply into a table of three known tags, saves the
 * download URL and, when both version codes parse, hands them to UpdateManager's current state
 * while holding that state's lock. Any failure is only logged.
 */
package app.sync;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class UpdateChecker {

  private final Context context;

  public UpdateChecker(AppContext context) {
    this.context = context;
  }

  public final void checkForUpdate() {
    ConfigRegistry reg = ConfigRegistry.getInstance(context);
    // profile is null when no "Default" profile exists and is passed on as it is.
    ConfigValue profile = (ConfigValue) reg.profiles.get("Default");

    String url = RemoteConfig.getValue("AutoUpdate", profile, null);

    HttpRequestData request = new HttpRequestData();
    request.url = url;
    request.method = "GET";

    // %1$s is filled with the OS release string from Build.VERSION.RELEASE.
    String userAgent = String.format("Examplesoft CloudConvergenceClient 1.0 / Android %1$s",
        new Object[] {Build.VERSION.RELEASE});

    HashMap headers = new HashMap();
    headers.put("User-Agent", userAgent);
    request.headers = headers;

    new HttpRequests();

    BinaryPayload response = HttpRequests.sendRequest(request);

    // Only HTTP 200 is processed; the body is decoded with the platform default charset, and a
    // null body is parsed as an empty string.
    if (response.status == HttpURLConnection.HTTP_OK) {
      String content = "";
      if (response.bytes != null) {
        content = new String(response.bytes);
      }
      Hashtable versionInformation = parseVersionXml(content);
      Logger.writeTrace("Checking for upgrade info");

      String mandatory = (String) versionInformation.get("MandatoryUpdateVersionCode");
      String choice = (String) versionInformation.get("OptionalUpdateVersionCode");
      String dlUrl = (String) versionInformation.get("DownloadUrl");

      UpdateHelper.getInstance();
      // The download URL is saved even when the version codes are missing or unparsable, as ""
      // when the tag is absent.
      UpdateHelper.setDownloadUrl(this.context, dlUrl != null ? dlUrl : "");

      Logger.writeTrace("Retrieved mandatory update version: " + mandatory);
      Logger.writeTrace("Retrieved optional update version: " + choice);

      int mandatoryVersionCode = -1;
      int choiceVersionCode = -1;

      String out = "Mandatory or optional update version not available. Please check the serverconfiguration";
      try {
        mandatoryVersionCode = mandatory != null ? Integer.parseInt(mandatory) : -1;

        choiceVersionCode = choice != null ? Integer.parseInt(choice) : -1;

        // -1 marks a missing code, so a server value of "-1" is treated as missing too; both codes
        // are needed.
        if ((mandatoryVersionCode != -1) && (choiceVersionCode != -1)) {
          UpdateManager manager = UpdateManager.getInstance();
          // Holding the state's lock keeps the call from interleaving with other code that
          // synchronizes on the same state object.
          synchronized (manager.state) {
            manager.state.onStateEntered(
                manager.context, mandatoryVersionCode, choiceVersionCode);
          }
        } else {
          Logger.writeTrace(out);
        }

      } catch (NumberFormatException e) {
        Logger.writeTrace("Failed to parse remote version code" + e.toString());
      }
    } else {
      Logger.writeTrace("Failed to communicate with server");
    }
  }

  /**
   * Keeps the text of the three known tags; tagName holds the latest start tag and is cleared at
   * each end tag, so text outside them, such as whitespace between elements, is ignored.
   * <MandatoryUpdateVersionCode>42</MandatoryUpdateVersionCode> yields "42", a repeated tag keeps
   * its last text, and a parse error stops parsing but returns what was collected.
   */
  private static Hashtable<String, String> parseVersionXml(String content) {
    Logger.writeTrace("Received file content for force update: \n" + content);

    Hashtable result = new Hashtable();
    try {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(true);

      String tagName = "";

      XmlPullParser parser = factory.newPullParser();
      for (parser.setInput(new StringReader(content)); parser.getEventType() != XmlPullParser.END_DOCUMENT;
          parser.next()) {
        switch (parser.getEventType()) {
          case XmlPullParser.START_DOCUMENT:
            break;

          case XmlPullParser.START_TAG:
            tagName = parser.getName();
            break;

          case XmlPullParser.END_TAG:
            tagName = "";
            break;

          case XmlPullParser.TEXT:
            if ((tagName.equals("MandatoryUpdateVersionCode"))
                || (tagName.equals("OptionalUpdateVersionCode"))
                || (tagName.equals("DownloadUrl"))) {
              result.put(tagName, parser.getText());
            }
            break;
        }
      }

    } catch (XmlPullParserException e) {
      Logger.writeTrace("Error while parsing XML for update check " + e);
    } catch (IOException e) {
      Logger.writeTrace("Error while parsing XML for update check" + e);
    }
    return result;
  }
}
