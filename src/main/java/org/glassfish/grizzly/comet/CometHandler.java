/*
 * Declares the lifecycle a comet handler goes through: an initialize callback, then event and
 * interrupt callbacks, and finally terminate. Each callback receives a CometEvent and may throw
 * IOException. Accessors bind the handler to the Response it writes to and to its CometContext.
 */
package org.glassfish.grizzly.comet;

import java.io.IOException;

import org.glassfish.grizzly.http.server.Response;

/**
 * The type parameter E is used only to match the CometContext<E> this handler is set on and
 * returns.
 */
public interface CometHandler<E> {

    /**
     * Invoked when a notification is pushed to the invoker (this)
     */
    public void onEvent(CometEvent event) throws IOException;

    /**
     * Invoked when the invoker (this) is interrupted/resumed.
     */
    public void onInterrupt(CometEvent event) throws IOException;

    /**
     * Invoked when the invoker (this) starts.
     */
    public void onInitialize(CometEvent event) throws IOException;

    /**
     * Invoked when the invoker (this) terminates.
     */
    public void onTerminate(CometEvent event) throws IOException;

    /**
     * Return the response.
     * @return the response.
     */
    public Response getResponse();

    /**
     * Set the response.
     * @param response a response.
     */
    public void setResponse(Response response);

    /**
     * Set the {@link CometContext}
     * @param cometContext {@link CometContext}
     */
    public void setCometContext(CometContext<E> cometContext);

    /**
     * Get the {@link CometContext}
     * @return the {@link CometContext}
     */
    public CometContext<E> getCometContext();
}
