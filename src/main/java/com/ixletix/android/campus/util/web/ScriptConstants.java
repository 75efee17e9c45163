/*
 * Holds HTML script snippets that are put into module pages so remote media and scripts are served
 * from a local content folder. The two listener scripts carry a placeholder root, which the
 * getters swap for a file URL built from a local path. The inserted-node listener declares
 * errorLinkToVideo and reads the global callbackParameters declared by JS_CALLBACK_PARAMETERS. The
 * subtree listener also assigns errorLinkToVideo as a video error handler, so it depends on the
 * inserted-node script being on the same page.
 */
package com.ixletix.android.campus.util.web;

public class ScriptConstants {

    /**
     * Declares the global callbackParameters object that the inserted-node listener reads. It uses
     * entry ids as keys to answer jQuery JSONP requests locally. The field is public and not
     * final, so other code can read or reassign it.
     */
    public static String JS_CALLBACK_PARAMETERS = "<script>var callbackParameters = {};</script>";
    /**
     * Marker inside both listener scripts; String.replace substitutes every literal occurrence, so
     * each root assignment in a script gets the same path.
     */
    private static final String JS_LOCAL_PATH_REPLACE_STRING = "[module_content_local_path]";

    // Rewrites track and video sources to the local module content path
    private static final String JS_DOM_SUBTREE_MODIFIED_LISTENER =
            "<script>var root='[module_content_local_path]'; " +
                    "document.addEventListener('DOMSubtreeModified', " +
                    " function(e){ " +
                    " if (typeof e.target.getElementsByTagName === 'function' && e.target.getElementsByTagName('track').length > 0) { " +
                    " var tracks = e.target.getElementsByTagName('track'); " +
                    " for (var i = 0; i < tracks.length; i++) { " +
                    " var track = tracks[i]; " +
                    " var url = track.src; " +
                    " var urlParts = url.split('/'); " +
                    " if (urlParts.length > 1 && (urlParts[0].match('http') || " +
                    "(urlParts[0].match('file') && !urlParts[0].match('file:///')))) { " +
                    " track.src = root+urlParts[urlParts.length-1]; " +
                    " } " +
                    " } " +
                    " } " +
                    " if (e.target.nodeName == 'VIDEO') { " +
                    " var url = e.target.src; " +
                    " var urlParts = url.split('/'); " +
                    " if (urlParts.length > 1 && (urlParts[0].match('http') || " +
                    "(urlParts[0].match('file') && !url.match('file:///')))) { " +
                    " var kkEntryId = e.target.src.match(/entryId\\/(\\w+)/g); " +
                    " if (kkEntryId) { " +
                    " kkEntryId = kkEntryId[0].replace('entryId/',''); " +
                    " e.target.src = root + kkEntryId + '/' + urlParts[urlParts.length-1]; " +
                    " e.target.alreadyEdited = true; " +
                    " e.target.onerror = errorLinkToVideo; " +
                    " } " +
                    " else if (!e.target.alreadyEdited) { e.target.src = root + urlParts[urlParts.length-1]; } " +
                    " }  " +
                    " } " +
                    " }, " +
                    " false);</script>";

    // Rewrites inserted scripts, sources, posters and links to the local module content path
    private static final String JS_DOM_INSERTED_LISTENER =
            "<script> var root='[module_content_local_path]'; " +
                    " function errorLinkToVideo(vid) { " +
                    " if (vid.target.nodeName != 'VIDEO') { " +
                    " return ;" +
                    " } " +
                    " var url = vid.target.src; " +
                    " var urlParts = url.split('/'); " +
                    " var sources = vid.target.getElementsByTagName('source'); " +
                    " var exist = false; " +
                    " for (var i = 0; i<sources.length;i++) { " +
                    " var source = sources[i]; " +
                    " if (source.src == root+urlParts[urlParts.length-1]) { " +
                    " exist = true; " +
                    " break; " +
                    " } else { " +
                    " source.parentNode.removeChild(source); " +
                    " } " +
                    " } " +
                    " if (!exist) { " +
                    " var newSource2= document.createElement('source'); " +
                    " newSource2.type= 'video/mp4'; " +
                    " newSource2.src= url; " +
                    " vid.target.appendChild(newSource2); " +
                    " vid.target.removeAttribute('src'); " +
                    " var newSource= document.createElement('source'); " +
                    " newSource.type= 'video/mp4'; " +
                    " newSource.src= root+urlParts[urlParts.length-1]; " +
                    " vid.target.appendChild(newSource); " +
                    " vid.target.load(); " +
                    " } " +
                    " } " +
                    " document.addEventListener('DOMNodeInserted', "+
                    " function(e) {" +
                    " if(e.target.src && ( e.target.src.match('index.php') || e.target.src.match('index.html') ) && e.target.src.match('callback=jQuery')) { " +
                    " var entryId = ''; " +
                    " if(e.target.src.match('entryId=')) { " +
                    " entryId = e.target.src.substring(e.target.src.indexOf('entryId=')+8); " +
                    " entryId = entryId.substring(0, entryId.indexOf('&')); " +
                    " } " +
                    " var callbackjQuery = e.target.src.substring(e.target.src.indexOf('callback=jQuery')+9); " +
                    " callbackjQuery = callbackjQuery.substring(0, callbackjQuery.indexOf('&')); " +
                    " var fn = window[callbackjQuery]; " +
                    " if(typeof callbackParameters != 'undefined') { " +
                    " \tfn(callbackParameters[entryId]); } " +
                    " } " +
                    " if (e.target.type && e.target.type=='text/javascript') { " +
                    " if (e.target.src && ( e.target.src.match('.php') || e.target.src.match('.html'))) { " +
                    " var urlParts = e.target.src.split('/'); " +
                    " var fileName = e.target.src; " +
                    " if (urlParts.length > 1) { " +
                    " fileName = urlParts[urlParts.length-1]; " +
                    " } " +
                    " var asciiSum = 0; " +
                    " for (var i = 0; i<fileName.length; i ++) { " +
                    " asciiSum += fileName.charCodeAt(i); " +
                    " } " +
                    " e.target.src = root+''+asciiSum+'.js'; " +
                    " } " +
                    " } " +
                    " if(e.target.src) { " +
                    " var url = e.target.src; " +
                    " var urlParts = url.split('/'); " +
                    " if (urlParts.length > 1 && (urlParts[0].match('http') || " +
                    "(urlParts[0].match('file') && !urlParts[0].match('file:///') ))) { " +
                    " if (e.target.nodeName == 'VIDEO' || e.target.nodeName == 'SOURCE') { " +
                    " var kkEntryId = e.target.src.match(/entryId\\/(\\w+)/g); " +
                    " if (kkEntryId) { " +
                    " kkEntryId = kkEntryId[0].replace('entryId/',''); " +
                    " e.target.src = root + kkEntryId + '/' + urlParts[urlParts.length-1]; " +
                    " e.target.alreadyEdited = true; " +
                    " e.target.onerror = errorLinkToVideo; " +
                    " } " +
                    " } else { e.target.src = root + urlParts[urlParts.length-1]; }  } " +
                    " } " +
                    " if (e.target.poster) { " +
                    " var url = e.target.poster; " +
                    " var urlParts = url.split('/'); " +
                    " var kkEntryId = url.match(/entry_id\\/(\\w+)/g); " +
                    " if (kkEntryId) { " +
                    "\t\tkkEntryId = kkEntryId[0].replace('entry_id/',''); " +
                    "\t\te.target.poster = root+kkEntryId + '/' + urlParts[urlParts.length-1];" +
                    " } " +
                    " } " +
                    " if (e.target.href) { " +
                    " var url = e.target.href; " +
                    " var urlParts = url.split('/'); " +
                    " if (urlParts.length > 1 && (urlParts[0].match('http') || " +
                    "(urlParts[0].match('file') && !urlParts[0].match('file:///')))) { " +
                    " e.target.href = root+urlParts[urlParts.length-1]; " +
                    " } " +
                    " } " +
                    " if (e.target.nodeName == 'SCRIPT') { " +
                    " var script = e.target; " +
                    " if (!script.readyState || script.readyState == 'undefined') { " +
                    " var parent = script.parentNode; " +
                    " parent.removeChild(script); " +
                    " var head= document.getElementsByTagName('head')[0]; " +
                    " var newScript= document.createElement('script'); " +
                    " newScript.type= 'text/javascript'; " +
                    " newScript.src= script.src; " +
                    " newScript.onload = newScript.onreadystatechange = script.onload; " +
                    " newScript.readyState = 'loaded'; " +
                    " head.appendChild(newScript); " +
                    " } " +
                    " } " +
                    " }, " +
                    " false); </script>";

    /**
     * The returned script handles node insertion. A JSONP script URL with index.php or index.html
     * and callback=jQuery makes it call the named window function with
     * callbackParameters[entryId]. If either value is last in the URL, substring(0, -1) yields an
     * empty string. A text/javascript src ending in .php or .html is renamed to root plus the sum
     * of its file name's char codes plus .js, so a file named ab gives 195.js. Remote video,
     * source, poster and href values are moved under root. Scripts without readyState are re-added
     * to head as loaded, which stops the copy from being processed again.
     */
    public static String getJsDomInsertedListener(String replacePath) {
        return JS_DOM_INSERTED_LISTENER.replace(JS_LOCAL_PATH_REPLACE_STRING, "file://" + replacePath + "/");
    }

    /**
     * The returned script reacts to subtree changes. Track sources that pass the http/file test
     * are rewritten to root plus their last path segment. For a VIDEO whose src contains
     * entryId/abc and ends in clip.mp4, src becomes root + abc/clip.mp4, and the video is marked
     * alreadyEdited and given errorLinkToVideo as its error handler. A video with no entry id is
     * moved to root plus its file name, but only if it has not been edited already.
     */
    public static String getJsDomSubtreeModifiedListener(String replacePath) {
        // Uses the same root substitution as getJsDomInsertedListener, so the two scripts resolve
        // to one folder when given the same path.
        return JS_DOM_SUBTREE_MODIFIED_LISTENER.replace(JS_LOCAL_PATH_REPLACE_STRING, "file://" + replacePath + "/");
    }
}
