/*
 * Declares an abstract handler type that adds nothing to the RequestHandler class it extends.
 */
package app.callback;

import handlers.RequestHandler;

public abstract class BaseRequestHandler extends RequestHandler {

}
