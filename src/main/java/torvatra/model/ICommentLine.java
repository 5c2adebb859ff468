package torvatra.model;

import java.io.Serializable;

/**
 * Defines a java comment line (the single line of the java comment). <br />
 * <sub><i>Example</i>: <small> "@param <key> <description>" ... </small></sub>
 */
public interface ICommentLine extends IModelElement, Serializable
{
    /*
     * Here we define the most commonly comment tags, there individual key and description part, if necessary.
     */

    /**
     * Constant for all parameter tags. <br>
     * <sub><i>Example</i>: <small><code> * &#064;param &lt;key&gt; &lt;description&gt;</code></small></sub>
     */
    static final String PARAM_TAG = "@param";

    /**
     * Constant for all return tags. <br>
     * <sub><i>Example</i>: <small><code> * &#064;return &lt;description&gt;</code></small></sub>
     */
    static final String RETURN_TAG = "@return";

    /**
     * Constant for all throws tags. <br>
     * <sub><i>Example</i>: <small><code> * &#064;throws &lt;key&gt; &lt;description&gt;</code></small></sub>
     */
    static final String THROWS_TAG = "@throws";

    /**
     * Constant for all exception tags. <br>
     * <sub><i>Example</i>: <small><code> * &#064;exception &lt;key&gt; &lt;description&gt;</code></small></sub>
     */
    static final String EXCEPTION_TAG = "@exception";

    /**
     * Constant for all author tags. <br>
     * <sub><i>Example</i>: <small><code> * &#064;author &lt;description&gt;</code></small></sub>
     */
    static final String AUTHOR_TAG = "@author";

    /**
     * Constant for all version tags. <br>
     * <sub><i>Example</i>: <small><code> * &#064;version &lt;description&gt;</code></small></sub>
     */
    static final String VERSION_TAG = "@version";

    /**
     * Constant for all see tags. <br>
     * <sub><i>Example</i>: <small><code> * &#064;see &lt;description&gt;</code></small></sub>
     */
    static final String SEE_TAG = "@see";

    /**
     * Constant for all since tags. <br>
     * <sub><i>Example</i>: <small><code> * &#064;since &lt;description&gt;</code></small></sub>
     */
    static final String SINCE_TAG = "@since";

    /**
     * Constant for all package tags. <br>
     * <sub><i>Example</i>: <small><code> * &#064;package &lt;description&gt;</code></small></sub>
     */
    static final String PACKAGE_TAG = "@package";

    /**
     * Constraint for this method. <br>
     * <sub> <i>Example</i>: <small><code> * &#064;constraint &lt;constraint-number&gt; &lt;constraint-name&gt;</code></small></sub>
     */
    static final String CONSTRAINT_TAG = "@constraint";
    
    /**
     * Gets the tag of this comment row, or an empty string.
     * 
     * @return the tag
     */
    String getTag();

    /**
     * Sets the tag.
     * 
     * @param tag the tag
     */
    void setTag(String tag);

    /**
     * Gets the description.
     *
     * @return the description
     */
    String getDescription();

    /**
     * Sets the description.
     * 
     * @param description the description
     */
    void setDescription(String description);

    /**
     * Gets the commentLine property of this comment line.
     *
     * @return the hole comment line in one string
     */
    String getRawCommentLine();

    /**
     * Sets the comment line.
     * 
     * @param rawCommentLine the raw comment line
     */
    void setRawCommentLine(String rawCommentLine);
}
