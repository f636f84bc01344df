/*
 * Loads the bundled settings XML into a RemoteConfig and then brings the stored default profile up
 * to date with its document version. loadSettings parses the raw settings resource with a SAX
 * reader driven by SettingsXmlHandler and publishes the handler's config through AccountHolder. If
 * the remote document version differs from the one recorded in the Default profile, it writes the
 * new version there and saves all profiles through ConfigRegistry's store.
 */
package app.sync;

import android.content.Context;

import cg.mtn.mtnsauvegarde.R;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class SettingsLoader {
    private Context context = null;

    public SettingsLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns false only when the parser could not be built, since handler is assigned after that
     * point. A SAX or IO error during parsing is printed, and the method still publishes whatever
     * config the handler holds and returns true.
     */
    public final boolean loadSettings() {
        SettingsXmlHandler handler = null;
        try (InputStream settingsStream = this.context.getResources().openRawResource(R.raw.settings)) {
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            handler = new SettingsXmlHandler();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(settingsStream));
        } catch (FactoryConfigurationError e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e2) {
            e2.printStackTrace();
        } catch (SAXException e3) {
            e3.printStackTrace();
        } catch (IOException e4) {
            e4.printStackTrace();
        }
        if (handler == null) {
            return false;
        }
        AccountHolder.setConfig(handler.config);
        ConfigValue defaultConfig = (ConfigValue) ConfigRegistry.getInstance(this.context).profiles.get("Default");
        String localCustConfig = null;
        if (defaultConfig != null) {
            localCustConfig = (String) defaultConfig.getValue("RemoteCustomizationDocumentVersion");
        }
        RemoteConfig config = AccountHolder.getConfig();
        String remoteCustConfig = config != null ? config.documentVersion : null;
        if (defaultConfig != null) {
            defaultConfig.getValue("RemoteCustomizationGraphicsVersion");
        }
        AccountHolder.getConfig();
        // Store the remote document version in the default profile when it changed
        if (!(defaultConfig == null || remoteCustConfig == null || (localCustConfig != null && localCustConfig.equals(remoteCustConfig)))) {
            defaultConfig.putValue("RemoteCustomizationDocumentVersion", remoteCustConfig);
            ConfigRegistry registry = ConfigRegistry.getInstance(this.context);
            registry.profiles.put(defaultConfig.getProfileName(), defaultConfig);
            registry.store.saveProfiles(ProfileSerializer.flattenProfiles(registry.profiles));
        }
        return true;
    }
}
