package com.fendebex.bluetooth;

public final class R {
  private R() {
  }

  public static final class string {
    public static int alert_message_checksum_error = 2132020395;

    public static int alert_message_ota_error = 2132020396;

    public static int alert_message_row_out_of_bounds_error = 2132020397;

    public static int alert_message_silicon_id_error = 2132020398;

    public static int app_name = 2132020402;

    public static int dl_characteristic_indication_response = 2132020487;

    public static int dl_characteristic_notification_response = 2132020488;

    public static int dl_characteristic_read_request = 2132020489;

    public static int dl_characteristic_read_request_status = 2132020490;

    public static int dl_characteristic_read_response = 2132020491;

    public static int dl_characteristic_start_indication = 2132020492;

    public static int dl_characteristic_start_notification = 2132020493;

    public static int dl_characteristic_stop_indication = 2132020494;

    public static int dl_characteristic_stop_notification = 2132020495;

    public static int dl_characteristic_write_request = 2132020496;

    public static int dl_characteristic_write_request_status = 2132020497;

    public static int dl_commaseparator = 2132020498;

    public static int dl_connection_disconnected = 2132020499;

    public static int dl_connection_established = 2132020500;

    public static int dl_connection_establishing = 2132020501;

    public static int dl_connection_paired = 2132020502;

    public static int dl_connection_pairing_request = 2132020503;

    public static int dl_connection_pairing_request_received = 2132020504;

    public static int dl_connection_pairing_unsupported = 2132020505;

    public static int dl_connection_request = 2132020506;

    public static int dl_connection_unpaired = 2132020507;

    public static int dl_directory = 2132020508;

    public static int dl_disconnection_request = 2132020509;

    public static int dl_file_extension = 2132020510;

    public static int dl_service_discovery_request = 2132020511;

    public static int dl_service_discovery_status = 2132020512;

    public static int dl_status_failure = 2132020513;

    public static int dl_status_success = 2132020514;

    private string() {
    }
  }
}
