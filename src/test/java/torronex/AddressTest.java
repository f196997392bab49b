/*
 * Each test points user.home at a new temporary folder, saves PEAddress objects, and then rereads
 * the static address list. It checks the names, IDs and cities against what was saved.
 */
package torronex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import torronex.ProEnergy.PEAddress;

/**
 * The address store: addresses and the default address are kept as files under the work folder's
 * address/ and come back the same after the list is read again.
 */
class AddressTest {

  @Test
  void addressesAndTheDefaultAddressComeBackFromTheirFiles() throws Exception {
    System.setProperty("user.home", Files.createTempDirectory("addresstest").toString());
    // reloadList and clearing defaultAddress drop what earlier tests left in the static state, so
    // getDefault builds or reads the default afresh.
    Address.reloadList();
    Address.defaultAddress = null;

    Address defaultAddress = Address.getDefault();
    PEAddress address = PEAddress.createNew("Bremen/Nord");
    address.setCity("Bremen");
    address.save();

    // Rereading the list and clearing the cached default again make the asserts below see only
    // what came back from the files.
    Address.reloadList();
    Address.defaultAddress = null;
    Address reloadedDefault = Address.getDefault();
    assertTrue(reloadedDefault instanceof DefaultAddress);
    assertEquals(defaultAddress.getAddressID(), reloadedDefault.getAddressID());
    Address reloaded = Address.getByName("Bremen/Nord");
    assertNotNull(reloaded);
    assertEquals(address.getAddressID(), reloaded.getAddressID());
    assertEquals("Bremen", reloaded.getCity());
  }

  @Test
  void renamingToTheNameOfAnotherAddressKeepsItsFile() throws Exception {
    System.setProperty("user.home", Files.createTempDirectory("addresstest").toString());
    PEAddress first = PEAddress.createNew("Hafen");
    first.setCity("Bremen");
    first.save();
    PEAddress second = PEAddress.createNew("Werft");
    second.setCity("Hamburg");
    second.save();

    // The second address takes the first one's name. Both cities must still be listed after the
    // reload, so this save must not overwrite the file already holding "Hafen".
    second.setName("Hafen");
    second.save();
    Address.reloadList();
    assertTrue(Address.list().stream().anyMatch(a -> "Bremen".equals(a.getCity())));
    assertTrue(Address.list().stream().anyMatch(a -> "Hamburg".equals(a.getCity())));
  }
}
