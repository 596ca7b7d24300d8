package voicechat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the outside voice chat service that AxonAudioManager signs in to: it signs one
 * player in, keeps a copy of each uploaded voice file under an id that it makes, and hands the
 * stored file back by that id. Files stay in a folder of this process's temporary directory.
 */
public class VoiceChatService {
    private static final Map<String, File> sFiles = new HashMap<String, File>();
    private static File sStore;
    private static String sPlayer;

    /**
     * Signs the player in; false when any id is empty.
     */
    public static synchronized boolean login(String appId, String token, String serverId, String heroUid, String heroName) {
        if (isEmpty(appId) || isEmpty(token) || isEmpty(serverId) || isEmpty(heroUid)) {
            sPlayer = null;
            return false;
        }
        sPlayer = serverId + "/" + heroUid + "/" + heroName;
        return true;
    }

    /**
     * Keeps a copy of the file and returns its new id; null when no player is signed in or the
     * file can't be read.
     */
    public static synchronized String upload(String filePath) {
        File source = filePath == null ? null : new File(filePath);
        if (sPlayer == null || source == null || !source.isFile()) {
            return null;
        }
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        String fid = UUID.randomUUID().toString().replace("-", "");
        try {
            if (sStore == null) {
                sStore = Files.createTempDirectory("voicechat").toFile();
            }
            File stored = new File(sStore, fid + (dot == -1 ? "" : name.substring(dot)));
            Files.copy(source.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
            sFiles.put(fid, stored);
            return fid;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The stored file of that id, named by the id with the uploaded file's extension; null when the
     * id is unknown or its file is gone.
     */
    public static synchronized File download(String fid) {
        File stored = sFiles.get(fid);
        return stored != null && stored.isFile() ? stored : null;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
