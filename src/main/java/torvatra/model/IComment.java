package torvatra.model;

import java.util.List;

import torvatra.model.oo.base.IParameter;

/**
 * This is the java documentation declaration.
 */
public interface IComment extends IModelElement
{
    /**
     * Which kind of comment to use.
     *
     * @return <code>true</code> if we use a single line comment,<br>
     *         <code>false</code> if we use a multi line comment
     */
    boolean isSingleLineComment();

    /**
     * Change the comment type (SingleLine or MultiLine) only for output.
     *
     * @param singleLineComment <code>true</code> to generate <b>single line</b> comments, <code>false</code> to generate <b>multi
     *            line</b> comments
     */
    void setSingleLineComment(boolean singleLineComment);

    /**
     * Return the comment (this are all comments without metadata tags)
     *
     * @return the comment
     */
    String getComment();

    /**
     * Gets all comment entries (description only) of the given tag.
     *
     * @param tag the tag name to search comments
     * @return all comments
     */
    List<String> getComments(String tag);

    /**
     * Gets the comment from a given tag, or returns the default value if not existing.
     *
     * @param name the tag name
     * @param defaultDescription the default value if this tag (and optional this key) with the description is not existing
     * @return the comment or the default if not existing
     */
    String getComment(String name, String defaultDescription);

    /**
     * States if we have comments or not.
     *
     * @return <code>true</code> if we don't have any comments,<br>
     *         <code>false</code> if we have some comments
     */
    boolean isEmpty();

    /**
     * States if we have only a &quot;@see&quot; comment.
     *
     * @return <code>true</code> if we have only this comments,<br>
     *         <code>false</code> otherwise
     */
    boolean isOnlySeeComment();

    /**
     * Return the comments without modification.
     *
     * @return the raw comment list
     */
    String getRawComment();

    /**
     * Gets all comments as rows.
     *
     * @return the comment list
     */
    List<ICommentLine> getComments();

    /**
     * States if we have the given tag.
     *
     * @param tag the tag
     * @return <code>true</code> if we have the tag, <code>false</code> otherwise
     */
    boolean contains(String tag);

    /**
     * States if we have the given tag and the description is not empty.
     *
     * @param tag the tag
     * @return <code>true</code> if we have the tag and the description is not empty, <code>false</code> otherwise
     */
    boolean containsAndIsNotEmpty(String tag);

    /**
     * Removes all entries for a given tag.
     *
     * @param tag the tag to remove
     */
    void remove(String tag);

    /**
     * Removes all entries for a given tag and the first part of a given description.
     *
     * @param tag the tag to remove
     * @param description the description (the key)
     * @return the removed comments
     */
    List<ICommentLine> remove(String tag, String description);

    /**
     * Adds only the description, leaving the tag and key empty (e.g. for class comment where only a description is allowed)
     *
     * @param description the description
     */
    void addComment(String description);

    /**
     * Adds a new Comment tags and description of the tag.
     *
     * @param tag the tag to add
     * @param description the description of the tag
     */
    void addComment(String tag, String description);

    /**
     * Adds a new tag, a key and description.
     *
     * @param tag the tag to add
     * @param key the key to add
     * @param description the description of the tag, if the tag and key only need a description
     */
    void addComment(String tag, String key, String description);

    /**
     * Adds a comment line to this comment list. This function allows you to modify the tag, key and / or description later on.
     *
     * @param commentLine the comment to add
     */
    void addComment(ICommentLine commentLine);

    /**
     * Formating the comments, allows to add or remove comment lines. Traverse the list and let you change the ordinal of the list
     * items too.
     *
     * @param formatter the formatter class to change the comments
     */
    void format(ICommentFormatter formatter);

    /**
     * Sorts the java comments, in the "javadoc-style" (all comments without a tag first, then the tags). In each entries the tag
     * is first, after this the further keys, and then the description. <br />
     * For tags like &quot;throws&quot; and &quot;exception&quot; the sorting is order of the parameterArgs. If this comment has
     * only a description, it is put to the top of the comments.
     */
    void sort();

    /**
     * Sorts the java comments, in the "javadoc-style" (all comments without a tag at first, then the tags). In each entries the
     * tag is first, after this the further keys, and then the description. For tags like &quot;throws&quot; and
     * &quot;exception&quot; the sorting is order of the parameterArgs.
     *
     * @param sortedParameters the list where to ensure the order
     */
    void sort(List<IParameter> sortedParameters);

    /*
     * (non-Javadoc)
     * @see torvatra.model.IModelElement#clone()
     */
    @Override
    IComment clone();

    /**
     * Formats each comment line.
     */
    public interface ICommentFormatter
    {
        /**
         * Changes a single comment-line.
         *
         * @param commentLine the single comment row
         */
        void format(ICommentLine commentLine);
    }
}
