/*
 * Renders a Play JavaScript reverse router from three reverse actions with root and "/app"
 * prefixes, then checks the script's key names, joined URLs and the templateID encoding.
 */
package controllers.ws.template.javascript

import org.junit.Assert.{assertFalse, assertTrue}
import org.junit.Test
import play.api.routing.JavaScriptReverseRouter

class JavaScriptReverseRoutesTest {

  @Test
  def buildsARouterWithUrlsAndObjectIdParameters(): Unit = {
    // The "/" and "/app" prefixes cover both prefix forms; body gives the rendered script text.
    val script = JavaScriptReverseRouter("jsRoutes", None, "localhost",
      new ReverseWSTranscod("/").saveTranscodValue,
      new ReverseWSTemplate("/app").getGenericTemplates,
      new ReverseWSThirdPartTemplate("/").deleteIndex).body

    assertTrue(script, script.contains("['WSTranscod']['saveTranscodValue']"))
    assertTrue(script, script.contains("url:\"/\" + \"ws/transcod\""))
    assertTrue(script, script.contains("url:\"/app/\" + \"ws/templates/getGenericTemplates\""))
    // With prefix "/", joining must add no second slash.
    assertFalse(script, script.contains("//ws/"))
    // the OBObjectID segment goes through its own javascriptUnbind
    assertTrue(script, script.contains("encodeURIComponent((function(k,v) {return v})(\"templateID\", templateID0))"))
  }
}
