/*
 * Holds one node of a named parameter tree: a Value node carries a string and any other node
 * carries child nodes. The JSON-like, XML-like and code renderers each recurse depth-first through
 * the children, and toString picks between the first and the last by the interpret type. For
 * parcel transfer the Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, with the child list recursing through CREATOR.
 */
package com.solrelio.srmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrelio.srmanager.grammar.ESemanticInterpretType;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a tree-like data structure holding parameters for corresponding grammar rules.
 * Can be passed through a {@link Parcel}.
 *
 */

public class SpeechParameter implements Parcelable {

    /**
     * The JSON and XML renderers treat anything but Value, null included, as a list node, while
     * toCodeString recurses only for List.
     */
    public enum SpeechParameterType {
        Value,
        List
    }

    private String m_name = null;
    private String m_value = null;
    /**
     * Defaults to List, so a new node renders as an empty braced group until setType(Value) is
     * called.
     */
    private SpeechParameterType m_type = SpeechParameterType.List;
    /**
     * setChildren may replace this list; the JSON and XML renderers skip a null list.
     */
    private List<SpeechParameter> m_children = new ArrayList<>();
    private boolean isTemp = false;
    /**
     * Has no default; toString throws while this is null or any type other than the two it
     * handles.
     */
    private ESemanticInterpretType m_interpretType;

    public ESemanticInterpretType getInterpretType() {
        return m_interpretType;
    }
    public boolean getIsTemp() { return isTemp; }

    public String getName() { return m_name; }

    /**
     * Returns the stored list itself, so changes made through it alter this node.
     */
    public List<SpeechParameter> getSubParameters() {
        return m_children;
    }
    public SpeechParameterType getType() {
        return m_type;
    }
    public String getValue() {
        return m_value;
    }

    public void setChildren(List<SpeechParameter> children) { m_children = children; }
    public void setInterpretType(ESemanticInterpretType type){ m_interpretType = type; }
    public void setIsTemp(boolean isTemp) { this.isTemp = isTemp; }
    public void setName(String name) { m_name = name; }
    public void setType(SpeechParameterType value) { m_type = value; }
    public void setValue(String value) { m_value = value; }

    /**
     * Fills one shared builder through the private recursive overload, so the whole tree costs one
     * string.
     */
    public String toCodeString() {
        StringBuilder builder = new StringBuilder();
        toCodeString(builder);
        return builder.toString();
    }

    /**
     * Renders one line per value node, indented by two spaces per level, with a comma unless
     * isLastSibling; for example a node "root" holding values a='x' and b='y' at depth 0 gives
     * "root: {", "  a: 'x',", "  b: 'y'" and "}" on four lines.
     */
    public String toJsonString(int tabIndentation, boolean isLastSibling) {
        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < tabIndentation; i++) {
            builder.append(m_indent);
        }

        // A null name becomes empty, so such a line starts with ": ".
        String name = m_name != null ? m_name.trim() : "";
        builder.append(name);
        builder.append(": ");

        if(m_type == SpeechParameterType.Value) {
            String value = m_value != null ? m_value.trim() : "";
            builder.append("'");
            builder.append(value);
            builder.append("'");
        } else {
            builder.append('{');

            // With no children the group still closes, giving "{" and "}" on two lines with the
            // brace at this node's indent.
            if(m_children != null && m_children.size() > 0) {
                // Children sit one level deeper; the level is restored before the closing brace so
                // it lines up with this node's name.
                tabIndentation++;

                String currSub;
                int i = 1;
                int cnt = m_children.size();
                for(SpeechParameter subParam : m_children) {
                    // i counts from 1, so i == cnt is true only for the final child, which alone
                    // omits its trailing comma.
                    currSub = subParam.toJsonString(tabIndentation, i == cnt);
                    builder.append('\n').append(currSub);
                    i++;
                }

                tabIndentation--;
            }

            builder.append('\n');
            for(int i = 0; i < tabIndentation; i++) {
                builder.append(m_indent);
            }

            builder.append('}');
        }

        if (!isLastSibling)
            builder.append(',');
        return builder.toString();
    }

    @Override
    public String toString() {
        String result = null;

        // Literal interpretation gets the JSON-like form at depth 0 as a last sibling, so no
        // trailing comma; script interpretation gets the name-only code form.
        if (m_interpretType == ESemanticInterpretType.ESI_Literals) {
            result = toJsonString(0, true);
        } else if (m_interpretType == ESemanticInterpretType.ESI_EcmaScript) {
            result = toCodeString();
        } else {
            throw new IllegalStateException("Unsupported semantic interpretation type");
        }

        return result;
    }

    /**
     * Like toJsonString but wraps each node in tags named by its trimmed name and uses no
     * separators; a value node "a" holding " x " at depth 1 gives "  <a>x</a>".
     */
    public String toXMLString(int tabIndentation) {
        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < tabIndentation; i++) {
            builder.append(m_indent);
        }

        String name = m_name != null ? m_name.trim() : "";
        builder.append('<').append(name).append('>');

        if(m_type == SpeechParameterType.Value) {
            String value = m_value != null ? m_value.trim() : "";
            builder.append(value);
        } else {
            if(m_children != null && m_children.size() > 0) {
                tabIndentation++;

                String currSub;
                for(SpeechParameter subParam : m_children) {
                    currSub = subParam.toXMLString(tabIndentation);
                    builder.append('\n').append(currSub);
                }

                tabIndentation--;
            }

            builder.append('\n');
            for(int i = 0; i < tabIndentation; i++) {
                builder.append(m_indent);
            }
        }

        // Uses the same trimmed name as the opening tag, so a null name yields "<>" and "</>".
        builder.append("</").append(name).append('>');

        return builder.toString();
    }

    public SpeechParameter() {
    }

    /**
     * Must read in the order writeToParcel writes: name, value, type, children, temp flag,
     * interpret type; -1 in either ordinal slot restores null.
     */
    public SpeechParameter(Parcel in) {
        m_name = in.readString();
        m_value = in.readString();
        int tmpM_type = in.readInt();
        m_type = tmpM_type == -1 ? null : SpeechParameterType.values()[tmpM_type];
        m_children = new ArrayList<SpeechParameter>();
        // The class loader lets readList rebuild each child through CREATOR, which recurses down
        // the tree.
        in.readList(m_children, SpeechParameter.class.getClassLoader());
        isTemp = in.readByte() != 0;
        int tmpM_interpretType = in.readInt();
        m_interpretType = tmpM_interpretType == -1 ? null : ESemanticInterpretType.values()[tmpM_interpretType];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_name);
        dest.writeString(m_value);
        // -1 marks a null type, since every real ordinal is 0 or more.
        dest.writeInt(m_type == null ? -1 : m_type.ordinal());
        dest.writeList(m_children);
        dest.writeByte((byte) (isTemp ? 1 : 0));
        dest.writeInt(m_interpretType != null ? m_interpretType.ordinal() : -1);
    }

    public static final Creator<SpeechParameter> CREATOR = new Creator<SpeechParameter>() {
        @Override
        public SpeechParameter createFromParcel(Parcel in) {
            return new SpeechParameter(in);
        }

        @Override
        public SpeechParameter[] newArray(int size) {
            return new SpeechParameter[size];
        }
    };

    /**
     * Appends each non-empty name on its own line in pre-order and never writes values; a List
     * "cmd" holding a node "x" gives "cmd\nx\n".
     */
    private void toCodeString(StringBuilder builder) {
        if(m_name != null && !m_name.isEmpty()) {
            builder.append(m_name).append('\n');
        }

        if(m_type == SpeechParameterType.List) {
            for(SpeechParameter subParam : m_children) {
                subParam.toCodeString(builder);
            }
        }
    }

    /**
     * Two spaces per nesting level, shared by the JSON and XML renderers.
     */
    private static final String m_indent = "  ";
}
