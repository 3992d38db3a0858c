// Stand-in for the Facebook SDK, which is not served here: the response that comes with a Graph answer.
package com.facebook;

public class GraphResponse {
}
