/*
 * Serializable holder for a chat group's id, display name, portrait URI and a manager flag. Its
 * fields are public and also have plain getters and setters.
 */
package cn.peltetia.aresbook.model;

import java.io.Serializable;

public class ABChatMyGroup implements Serializable {
    public long id;
    public boolean isManager;
    public String name;
    public String portraitUri;

    public ABChatMyGroup() {
    }

    /**
     * The id arrives as an int and is widened to the long field, so ids beyond int range can only
     * be stored through setId.
     */
    public ABChatMyGroup(int id, String name, String portraitUri, boolean isManager) {
        this.id = id;
        this.name = name;
        this.portraitUri = portraitUri;
        this.isManager=isManager;
    }
    public long getId() {
        return id;
    }

    public boolean isManager() {
        return isManager;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUri() {
        return portraitUri;
    }
    public void setId(long id) {
        this.id = id;
    }

    public void setIsManager(boolean isManager) {
        this.isManager = isManager;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }
}
